/*
 * Runs an Android shooting game in one Activity: a main menu, a mission selector with statistics
 * and achievement pages, and a level where enemy sprites slide in, shoot back and are hit by
 * tapping or by a fire button. Each screen builder clears one AbsoluteLayout root and re-adds
 * views in paint order, so the order of addView calls decides which images lie on top. All timing
 * runs through one Handler, whose Runnables launch enemies, flash shots, blink dying enemies and
 * cycle a noise overlay, and the shared flag m_stillPlaying decides which chains keep reposting.
 * Finished animations come back through onAnimationEnd, which moves each enemy that has appeared
 * on toward shooting and retreating. Player progress lives in a Player object that onCreate loads
 * from SharedPreferences and onStop writes back under the same keys.
 */
package net.renreVo.lite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import net.renreVo.lite.data.Enemy;
import net.renreVo.lite.data.Player;

/**
 * Acts as its own listener for every animation it creates and, during a level, for touches on the
 * root layout. The menu builders detach the touch listener again, so drags do nothing outside
 * play.
 */
public class renreVoActivity extends Activity implements Animation.AnimationListener, View.OnTouchListener {

    /**
     * Root view of every screen. The menu builders and createLevelA empty it with removeAllViews
     * and add views back in drawing order, so a view added later paints over the ones added before
     * it.
     */
    AbsoluteLayout mAbsoluteLayout;

    /**
     * Kept so the anonymous click listeners can pass the Activity to MediaPlayer.create, where a
     * plain this would be the listener itself.
     */
    public Context m_Context;

    public final boolean _LITE_ = false;

    /**
     * Sizes the enemies array and the three per-enemy animation arrays. A level uses only the
     * first m_nbEnemies slots, ten in createLevelA.
     */
    public final int __NB__MAX__ENEMIES__ = 12;
    /**
     * Shared switch between play and menus, true from createEndOfLevel until death or level end.
     * The enemy launcher and enemy shot chains only repost while it is true; the noise overlay
     * chain only while it is false.
     */
    public boolean m_stillPlaying;
    // enemy animations
    public final int ANIMATION_APPEAR_TIME = 300;
    /**
     * Step length in milliseconds of each flash in the player shot, enemy shot and death blink
     * runnables, and the fade time of the per-enemy dead animation.
     */
    public final int ANIMATION_TIR_TIME = 200;
    /**
     * Delay between launcher ticks. createEndOfLevel overwrites it per difficulty, from 4000 down
     * to 3000 ms.
     */
    public int _TIME_TO_LAUNCH_NMY_ = 4000;
    /**
     * How long an enemy stays out after its appear animation ends before MakeEnemyDisappear starts
     * its retreat.
     */
    public int TIME_TO_DISAPPEAR = 5000;
    /**
     * Delay after the appear animation before MakeEnemyShoot opens fire, so a soldier killed
     * within these 2000 ms never fires.
     */
    public int TIME_TO_SHOOT = 2000;
    /**
     * Serves both as the slide time of the camouflage transition and as the delay play waits
     * before building the level, so the level is built once the screen is covered.
     */
    public int TIME_TO_CAMOUFLAGE = 500;
    
    /**
     * Touch position of the last applied drag step. The aim view moves by the delta from here, so
     * a drag moves it relatively instead of making it jump to the finger.
     */
    public float refX;
    public float refY;
    /**
     * Where the finger went down. A drift of more than 2 px from here sets moved, and the release
     * then counts as a drag instead of a shot.
     */
    public float firstRefX;
    public float firstRefY;
    public boolean moved;
    /**
     * Persistent player record: restored in onCreate, changed by shots, kills and level ends,
     * saved in onStop.
     */
    public Player m_player = new Player();
    /**
     * Score of the current level only, reset in createEndOfLevel. The score digits shown during
     * play read m_player.m_score, the running total.
     */
    public int m_score;
    /**
     * Current health, 10 at level start. updatePlayerLife clamps it to -1..10, and -1 ends the
     * level. While it is below 5, the launcher places life pickups.
     */
    public int m_playerLife;
    
    /**
     * Slide-in animation for each enemy slot, built in createEndOfLevel from the slot's start and
     * end coordinates. onAnimationEnd finds the slot by matching the finished animation against
     * these arrays.
     */
    TranslateAnimation[] appear = new TranslateAnimation[__NB__MAX__ENEMIES__];
    TranslateAnimation[] disappear = new TranslateAnimation[__NB__MAX__ENEMIES__];
    AlphaAnimation[] anim_enemy_dead = new AlphaAnimation[__NB__MAX__ENEMIES__];
    /**
     * Zero-length fade with fill-after, used to hide the blood view at once when a level starts.
     */
    AlphaAnimation quickFadeOut;
    AlphaAnimation anim_blood_fadeout;
    AlphaAnimation anim_tir_enemy;
    TranslateAnimation balayageAnim;
    TranslateAnimation camouflageAppear;
    AnimationSet finNiveauAnimationSet;
    TranslateAnimation finNiveauAnim;
    TranslateAnimation finNiveauAnim2;
    public ImageView m_blood;
    public ImageView m_tir;
    public ImageView m_tirPlayer;
    public ImageView[] m_lifeImgView;
    public AbsoluteLayout.LayoutParams[] m_lifeStartingFrame;
    /**
     * Sixteen views: index 0 holds the currency sign, 1..12 hold digits with the most significant
     * at 1, and 13..15 hold separator images placed between digit groups.
     */
    public ImageView[] m_scoreImgView = new ImageView[16];// 0 = $
    public ImageView m_playerLifeImgView;
    public ImageView m_AreaCompletedImgView;
    public ImageView m_AreaCompletedTitleImgView;
    public ImageView m_fondBalayage;
    public ImageView m_camouflage;
    public ImageView m_finNiveau;
    public ImageView m_noiseImgView;
    /**
     * Kill streak multiplier. It grows by one per kill up to 10 times m_multiplicateurRef and
     * drops back to 1 on a miss. m_multiplicateurRef is set to 1 at level start.
     */
    public int m_multiplicateur;
    public int m_multiplicateurRef;
    /**
     * Enemy slots, each holding coordinates, size, life and its view. The level builder fills them
     * before createEndOfLevel reads them.
     */
    Enemy enemies[];
    /**
     * Number of slots in use. m_nbEnemiesAlive counts those currently out on screen, and the
     * launcher compares it with m_maxEnemies.
     */
    int m_nbEnemies;
    int m_nbEnemiesAlive;
    /**
     * Level goal: this many kills, with no enemy left on screen, before the level counts as
     * complete.
     */
    public int m_enemiesToKill;
    public int m_enemiesKilled;
    public ImageView m_viseur;
    public ImageView m_handImgView;
    /**
     * Mission selector position: difficulty 0..3 and area 0..8, combined as currentDiff * 9 +
     * currentArea to index the level arrays of m_player.
     */
    public 	int currentDiff = 0;
    public 	int currentArea = 0;
    public 	ImageView m_textDifficulty;
    public 	ImageView m_textAreaName;
    public 	ImageView m_areaStars;
    public 	ImageView m_newLevel;
    public 	ImageView imgVignette;
    /**
     * Which of the six noise frames shows next; it wraps from 5 back to 0.
     */
    int cptNoise = 0;
    /**
     * Each player starts here as an empty instance. Before playing, it is released and replaced
     * through MediaPlayer.create, so every replacement releases the old instance first to free it.
     */
    public MediaPlayer mpBackgroundMusic = new MediaPlayer();
    public MediaPlayer mpButtonsSound = new MediaPlayer();
    public MediaPlayer mpTirJoueur = new MediaPlayer();
    public MediaPlayer mpTirNmy = new MediaPlayer();
    public MediaPlayer mpAttaqueDog = new MediaPlayer();
    /**
     * Cap on the number of enemies out at once, set per difficulty in createEndOfLevel.
     */
    int m_maxEnemies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores progress, switches the window to full screen without a title, builds the shared
        // animations and Runnables, then shows the main menu.
        super.onCreate(savedInstanceState);

	// The Handler must exist before createMainMenu, called below, posts the noise runnable.
	mHandler = new Handler();
	
        // Restore preferences
        SharedPreferences settings = getSharedPreferences("renreVoPreferences", MODE_PRIVATE);
        // Missing keys default to 0 or false, so a first run starts with empty statistics.
        m_player.m_score          = settings.getInt("playerscore", 0);
        m_player.m_playerShots     = settings.getInt("playerShots", 0);
        m_player.m_playerHeadShots  = settings.getInt("playerHeadShots", 0);
        m_player.m_playerMissedShots = settings.getInt("playerMissedShots", 0);
        m_player.m_nbKilledEnemis  = settings.getInt("nbKilledEnemis", 0);
        m_player.m_nbKilledDogs   = settings.getInt("nbKilledDogs",  0);
        m_player.m_levelsPlayed  = settings.getInt("levelsPlayed",  0);
        m_player.m_levelsDead   = settings.getInt("levelsDead",  0);
	int i;
	String keyString;
	for(i = 0; i < m_player._NB_ACHIEV_; i++)
	{
	    keyString = "AchievementCompleted" + i;
	    m_player._achievementCompleted[i] = settings.getBoolean(keyString, false);
	}
	// There are _NB_LEVELS_ + 1 unlock flags, one more than the per-mission counters, because
	// finishing the last mission in manageShoot unlocks index idx + 1.
	for(i = 0; i < m_player._NB_LEVELS_ + 1; i++)
	{
	    keyString = "LockedLevel" + i;
	    m_player._unlockedLevels[i] =   settings.getBoolean(keyString, false);
	}
	for(i = 0; i < m_player._NB_LEVELS_; i++)
	{
	    keyString = "NbPlayedMission" + i;
	    m_player._nbPLayedMission[i] = settings.getInt(keyString, 0);
	}

   	// The first mission is always playable, whatever was stored.
   	m_player._unlockedLevels[0]=true;		

        m_Context = this;
	// Window features must be requested before setContentView, which runs at the end of this
	// method.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	// Each shared animation is created once here and reused in every level. Those with fill-after
	// keep their end state until they are restarted.
	quickFadeOut = new AlphaAnimation( 1.0f, 0.0f );
	quickFadeOut.setDuration(0);
	quickFadeOut.setAnimationListener(this);
	quickFadeOut.setFillAfter( true );
	anim_blood_fadeout = new AlphaAnimation( 1.0f, 0.0f );
	anim_blood_fadeout.setDuration(700);
	anim_blood_fadeout.setAnimationListener(this);
	anim_blood_fadeout.setFillAfter( true );
	anim_tir_enemy = new AlphaAnimation( 1.0f, 0.0f );
	anim_tir_enemy.setDuration(100);
	anim_tir_enemy.setAnimationListener(this);
	anim_tir_enemy.setFillAfter( true );
	// Slides a view 380 px down over 8 seconds; mBalayageRunnable restarts it.
	balayageAnim = new TranslateAnimation(0, 0, 0, 380);
 	balayageAnim.setFillAfter(true);
 	balayageAnim.setDuration(8000);

 	// Slides the camouflage view, which createSelectMissionMenu places at y -338, 340 px down so
 	// it covers the screen before the level is built.
 	camouflageAppear = new TranslateAnimation(0, 0, 0, 340);
	camouflageAppear.setFillAfter(true);
	camouflageAppear.setDuration(TIME_TO_CAMOUFLAGE);
	camouflageAppear.setAnimationListener(this);	

	// AnimationSet(true) makes its children share one interpolator. The first child drops the
	// end-of-level image 320 px, from y -320 onto the screen, after 2000 ms. The second, a zero
	// move starting at 4000 ms, stretches the set so it ends about 4.3 s in; onAnimationEnd then
	// returns to the mission selector.
	finNiveauAnimationSet = new AnimationSet(true);

	finNiveauAnimationSet.setAnimationListener(this);
	finNiveauAnim = new TranslateAnimation(0, 0, 0, 320);
 	finNiveauAnim.setFillAfter(true);
 	finNiveauAnim.setDuration(300);
 	finNiveauAnim.setStartOffset(2000);
 	finNiveauAnimationSet.addAnimation(finNiveauAnim);
	finNiveauAnim2 = new TranslateAnimation(0, 0, 0, 0);
 	finNiveauAnim2.setFillAfter(true);
 	finNiveauAnim2.setDuration(300);
 	finNiveauAnim2.setStartOffset(4000);
 	finNiveauAnimationSet.addAnimation(finNiveauAnim2);	


 	
 	// Posted by play after the camouflage delay. It dispatches on currentArea to a level builder,
 	// and case 0 builds level A.
 	mStartLevelRunnable = new Runnable() {
	    public void run() {
		switch(currentArea)
		{
		case 0:
		    createLevelA();
		    break;
		}
	    }
	};


        enemies = new Enemy[__NB__MAX__ENEMIES__];

	
        // Launcher tick. While fewer than m_maxEnemies are out, it tries up to eleven random slots
        // to find one not alive. It moves that view to its end position and plays its appear
        // animation, which starts offset back at the start position. If every try hits a live
        // enemy, nothing launches this tick.
        mLaunchEnemiesRunnable = new Runnable() {
            public void run() {
		int cpt = 0;
		if (m_nbEnemiesAlive < m_maxEnemies &&
		    m_stillPlaying)
		{
		    // find an enemy to launch
		    int i = (int)((Math.random() * m_nbEnemies));
		    while (enemies[i].m_isAlive && cpt < 10) {
			i = (int)((Math.random() * m_nbEnemies));
			cpt++;
		    }
		    if (!enemies[i].m_isAlive)
		    {
			enemies[i].m_isAlive = true;
			enemies[i].m_view.setLayoutParams( new AbsoluteLayout.LayoutParams( enemies[i].width, enemies[i].height, enemies[i].endX, enemies[i].endY) );
			enemies[i].m_view.startAnimation(appear[i]);
			m_nbEnemiesAlive++;
		    }
		}
		// While health is below 5, each tick also moves one of the three life pickups, chosen at
		// random, to its fixed spot. manageShoot reads a left edge above 0 as a visible pickup.
		if (m_playerLife < 5)
		{
		    int idx = (int)(Math.random() * 3);
		    m_lifeImgView[idx].setLayoutParams(m_lifeStartingFrame[idx]);
		}
		// The chain stops once m_stillPlaying is false; createEndOfLevel starts it again.
		if (m_stillPlaying)
		    mHandler.postDelayed(this, _TIME_TO_LAUNCH_NMY_);
            }
        };

 	// Cycles the overlay through six noise frames every 100 ms while no level runs. A menu builder
 	// posts it once, and the chain stops after the first run that sees m_stillPlaying true.
 	mNoiseRunnable = new Runnable() {
            public void run() {
		int resID = 0;
		switch (cptNoise)
		{
		case 0: resID = R.drawable.noise01; break;
		case 1: resID = R.drawable.noise02; break;
		case 2: resID = R.drawable.noise03; break;
		case 3: resID = R.drawable.noise04; break;
		case 4: resID = R.drawable.noise05; break;
		case 5: resID = R.drawable.noise06; break;
		}
		m_noiseImgView.setImageResource(resID);
		cptNoise++;
		if (cptNoise > 5)
		    cptNoise = 0;
		if (!m_stillPlaying)
		    mHandler.postDelayed(this, 100);
            }
        };

 	// Restarts the 8-second slide on m_fondBalayage every 8 seconds while no level runs.
 	mBalayageRunnable = new Runnable() {
            public void run() {
		m_fondBalayage.startAnimation(balayageAnim);
		if (!m_stillPlaying)
		    mHandler.postDelayed(this, 8000);
            }
        };
	

        // Built after the Runnables and before createMainMenu, which fills it.
        mAbsoluteLayout = new AbsoluteLayout(this);

	createMainMenu();

	setContentView(mAbsoluteLayout);

    }

    /**
     * Every stop ends the game. Sounds are released, progress is saved under the keys onCreate
     * reads, and the Activity finishes, so the next start reloads everything from preferences.
     */
    @Override
    protected void onStop() {

	// stop sounds and free ressource used
	mpBackgroundMusic.stop();
	mpButtonsSound.stop();
	mpBackgroundMusic.release();
	mpButtonsSound.release();

	
        // Save preferences
        SharedPreferences settings = getSharedPreferences("renreVoPreferences", MODE_PRIVATE);
        // The editor batches every value below, and commit writes them synchronously before finish
        // runs.
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("playerscore", m_player.m_score);
        editor.putInt("playerShots", m_player.m_playerShots);
        editor.putInt("playerHeadShots", m_player.m_playerHeadShots);
        editor.putInt("playerMissedShots", m_player.m_playerMissedShots);
        editor.putInt("nbKilledEnemis", m_player.m_nbKilledEnemis);
        editor.putInt("nbKilledDogs", m_player.m_nbKilledDogs);
        editor.putInt("levelsPlayed", m_player.m_levelsPlayed);
        editor.putInt("levelsDead", m_player.m_levelsDead);

	int i;
	String keyString;
	for(i = 0; i < m_player._NB_ACHIEV_; i++)
	{
	    keyString = "AchievementCompleted" + i;
	    editor.putBoolean(keyString, m_player._achievementCompleted[i]);
	    
	}
	   	
	for(i = 0; i < m_player._NB_LEVELS_ + 1; i++)
	{
	    keyString = "LockedLevel" + i;
	    editor.putBoolean(keyString , m_player._unlockedLevels[i]);
	}
	for(i = 0; i < m_player._NB_LEVELS_; i++)
	{
	    keyString = "NbPlayedMission" + i;
	    editor.putInt(keyString, m_player._nbPLayedMission[i]);
	}



        // Commit the edits!
        editor.commit();

	// Nothing posted may run once the game has left: no noise frame, level start or enemy.
	mHandler.removeCallbacksAndMessages(null);
	finish();
	
	super.onStop();
    }
    

    /**
     * Main-thread Handler that runs every timed step. Because it was created in onCreate, the
     * Runnables it runs execute on the UI thread and may touch views.
     */
    private Handler mHandler;
    Runnable mStartLevelRunnable;
    Runnable mLaunchEnemiesRunnable;
    Runnable mNoiseRunnable;
    Runnable mBalayageRunnable;

    /**
     * Builds the title screen: looping menu music, background, one button leading to the mission
     * selector, and the noise overlay on top. The noise and balayage chains are removed before the
     * single post at the end, so only one noise chain runs.
     */
    public void createMainMenu()
    {
        m_stillPlaying = false;

	// Releasing the old player before replacing it frees its resources. On the first call it
	// releases the empty player made at field initialisation.
	mpBackgroundMusic.release();
	mpBackgroundMusic = MediaPlayer.create(this, R.raw.ambiance_menu);
        mpBackgroundMusic.setLooping(true);
        mpBackgroundMusic.start();  

 	mHandler.removeCallbacks(mNoiseRunnable);
 	mHandler.removeCallbacks(mBalayageRunnable);
        mAbsoluteLayout.removeAllViews();
	mAbsoluteLayout.setOnTouchListener(null);
	// add background menu
	ImageView m_fondMenu;
	m_fondMenu = new ImageView(this);
	m_fondMenu.setImageResource(R.drawable.fond_menu_01);
	m_fondMenu.setAdjustViewBounds(true);
	m_fondMenu.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
	mAbsoluteLayout.addView(m_fondMenu);

	// add onTouch button
	Button b1 = new OnPressButton(this);
	b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bouton_fight));
	b1.setLayoutParams(new AbsoluteLayout.LayoutParams( 132, 56, 348, 220));
	b1.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    mpButtonsSound.release();
		    mpButtonsSound = MediaPlayer.create(m_Context, R.raw.fight);
		    mpButtonsSound.start();
		    createSelectMissionMenu();
		}
	    });
	mAbsoluteLayout.addView(b1);


 	m_noiseImgView = new ImageView(this);
	m_noiseImgView.setAdjustViewBounds(true);
	m_noiseImgView.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
	mAbsoluteLayout.addView(m_noiseImgView);
        
 	mHandler.post(mNoiseRunnable);
    }
    
    /**
     * Normalises the selector and refreshes its images. Only the first matching branch of the
     * chain runs. An area below 0 becomes 0. An area above 8 stays at 8 on difficulty 3 and
     * otherwise wraps to area 0 of the next difficulty. Difficulty is clamped to 0..3 only when
     * the area was in range. Example: difficulty 1, area 9 becomes difficulty 2, area 0.
     */
    public void updateArea()
    {
	if (currentArea<0)
	    currentArea=0;
	else if (currentArea>8 && currentDiff==3)
	    currentArea=8;
	else if (currentArea>8)
	{
	    currentArea=0;
	    currentDiff++;
	}
	else if (currentDiff<0)
	    currentDiff=0;
	else if (currentDiff>3)
	    currentDiff=3;

	
	// update stars and diff
	int resDiffText = 0;
	int resStarID = 0;
	switch (currentDiff)
	{
	case 0: 
	    resDiffText = R.drawable.texte_rookie;
	    resStarID = R.drawable.etoiles_1;
	    break;
	case 1: 
	    resDiffText = R.drawable.texte_sergent;
	    resStarID = R.drawable.etoiles_2;
	    break;
	case 2: 
	    resDiffText = R.drawable.texte_veteran;
	    resStarID = R.drawable.etoiles_3;
	    break;
	case 3: 
	    resDiffText = R.drawable.texte_hero;
	    resStarID = R.drawable.etoiles_4;
	    break;
	}
	m_areaStars.setImageResource(resStarID);
	m_textDifficulty.setImageResource(resDiffText);
	
	// change area
	int areaTextID = 0;
	int imgResourceID = 0;
	
	switch(currentArea)
	{
	case 0: 
	    areaTextID = R.drawable.texte_alpha;
	    imgResourceID = R.drawable.vignette_area_a;
	    break;
	case 1: 
	    areaTextID = R.drawable.texte_bravo;
	    imgResourceID = R.drawable.vignette_area_b;
	    break;
	case 2: 
	    areaTextID = R.drawable.texte_charlie;
	    imgResourceID = R.drawable.vignette_area_c;
	    break;
	case 3: 
	    areaTextID = R.drawable.texte_delta;
	    imgResourceID = R.drawable.vignette_area_d;
	    break;
	case 4: 
	    areaTextID = R.drawable.texte_echo;
	    imgResourceID = R.drawable.vignette_area_e;
	    break;
	case 5: 
	    areaTextID = R.drawable.texte_foxtrot;
	    imgResourceID = R.drawable.vignette_area_f;
	    break;
	case 6: 
	    areaTextID = R.drawable.texte_golf;
	    imgResourceID = R.drawable.vignette_area_g;
	    break;
	case 7: 
	    areaTextID = R.drawable.texte_hotel;
	    imgResourceID = R.drawable.vignette_area_h;
	    break;
	case 8: 
	    areaTextID = R.drawable.texte_india;
	    imgResourceID = R.drawable.vignette_area_i;
	    break;
	}
	// Flat mission index; for example, difficulty 2, area 4 gives 22. A locked mission shows the
	// lock thumbnail, and a mission never played shows the m_newLevel badge at full alpha.
	int idx = currentDiff * 9 + currentArea;
	if (!m_player._unlockedLevels[idx])
	    imgResourceID = R.drawable.vignette_area_lock;
	// Hidden first, so a mission played before does not keep the badge left by the previous
	// selection.
	m_newLevel.setAlpha(0);
	if(m_player._nbPLayedMission[idx]==0)
	    {
	    m_newLevel.setAlpha(255);
	    }
	
	m_textAreaName.setImageResource(areaTextID);
	imgVignette.setImageResource(imgResourceID);

    }

    /**
     * These step methods only move the index; updateArea then clamps or wraps the result and
     * redraws the selector.
     */
    public void leftDiff()
    {
	currentDiff--;
	updateArea();
    }
    
    public void rightDiff()
    {
	currentDiff++;
	updateArea();
    }
    /**
     * Going right past area 8 wraps into the next difficulty, while going left stops at area 0.
     */
    public void leftArea()
    {
	currentArea--;
	updateArea();
    }
    public void rightArea()
    {
	currentArea++;
	updateArea();
    }
    
    /**
     * Starts the selected mission only if it is unlocked. It plays the sound, slides the
     * camouflage over the screen, counts the play, and builds the level once the slide has had
     * TIME_TO_CAMOUFLAGE ms. A locked selection does nothing.
     */
    public void play()
    {
	// Force a garbage collection before starting the level
	System.gc();

	// Same flat index as updateArea, so the button plays exactly the mission the selector shows.
	int indexMission = currentDiff * 9 + currentArea;
	if (!m_player._unlockedLevels[indexMission])
	{
	    // Can't play the level
	    }
	else{
	    mpButtonsSound.release();
	    mpButtonsSound = MediaPlayer.create(this, R.raw.playarea);
	    mpButtonsSound.start();
	    m_camouflage.startAnimation(camouflageAppear);   
	    // increment number of played mission for this one
	    m_player._nbPLayedMission[indexMission]++;
	    // wait for a moment to render the drawables
	    mHandler.postDelayed(mStartLevelRunnable, TIME_TO_CAMOUFLAGE);
	}
	
    }
	

    /**
     * Shows the statistics page: the menu background, a panel, a back button and a transparent
     * WebView filled with an HTML table built from m_player, with the noise overlay added last on
     * top.
     */
    public void createStatsMenu()
    {
        m_stillPlaying = false;

 	mHandler.removeCallbacks(mNoiseRunnable);
 	mHandler.removeCallbacks(mBalayageRunnable);
        mAbsoluteLayout.removeAllViews();
	mAbsoluteLayout.setOnTouchListener(null);


	// add background menu
	ImageView m_fondMenu;
	m_fondMenu = new ImageView(this);
	m_fondMenu.setImageResource(R.drawable.fond_menu_01);
	m_fondMenu.setAdjustViewBounds(true);
	m_fondMenu.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
	mAbsoluteLayout.addView(m_fondMenu);
	
	// add the background for stats
	ImageView m_backStats;
	m_backStats = new ImageView(this);
	m_backStats.setImageResource(R.drawable.fond_statistiques);
	m_backStats.setAdjustViewBounds(true);
	m_backStats.setLayoutParams( new AbsoluteLayout.LayoutParams( 449, 262, 12, 0) );
	mAbsoluteLayout.addView(m_backStats);
	
	// add onTouch button back in select mission menu
	Button b1 = new OnPressButton(this);
	b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bouton_back));
	b1.setLayoutParams(new AbsoluteLayout.LayoutParams( 132, 56, 348, 260));
	b1.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    mpButtonsSound.release();
		    mpButtonsSound = MediaPlayer.create(m_Context, R.raw.bouton);
		    mpButtonsSound.start();
		    createSelectMissionMenu();
		}
	    });
	mAbsoluteLayout.addView(b1);
	
	// add the webview with statistics on player
 	WebView web = new WebView(this);
 	web.setLayoutParams(new AbsoluteLayout.LayoutParams(480, 235, 0, 5));
 	mAbsoluteLayout.addView(web);
 	web.setBackgroundColor(Color.TRANSPARENT);

 	// Difficulty
	String playerRank = "ROOKIE";
	// The rank follows the first unlocked mission of each higher difficulty, indices 9, 18 and 27,
	// checked from the highest.
	if(m_player._unlockedLevels[27])
	    playerRank = "HERO";
	else if(m_player._unlockedLevels[18])
	    playerRank = "VETERAN";
	else if(m_player._unlockedLevels[9])
	    playerRank = "SERGEANT";

	int i;
	int percentage = 0;
	// Each unlocked index adds 2, and reaching index 9, 18, 27 or 36 replaces the running total
	// with 20, 40, 60 or 80. Example: with indices 0..9 unlocked, the total is 18 after index 8,
	// then 20 at index 9. Each completed achievement then adds 2 more.
	for(i = 0; i <= m_player._NB_LEVELS_; i++){
	    if(m_player._unlockedLevels[i]){
		percentage += 2;
		if(i == 36){
		    percentage = 80;
		}else if(i == 27){
		    percentage = 60;
		}else if(i == 18){
		    percentage = 40;
		}else if(i == 9){
		    percentage = 20;
		}
	    }
	}
	for(i = 0; i < m_player._NB_ACHIEV_; i++){
	    if(m_player._achievementCompleted[i]){
		percentage += 2;
	    }
	}	
	
	
 	String stringPlayerAccuraccy;
	// Integer percentage of hits; 50 shots with 10 misses print 80 %. Zero shots show N/A instead
	// of dividing by zero.
	if (m_player.m_playerShots == 0)
	    stringPlayerAccuraccy = "N/A";
	else
	    stringPlayerAccuraccy = (m_player.m_playerShots - m_player.m_playerMissedShots) * 100 / m_player.m_playerShots + " %";

 	String missionsPlayed = "" + m_player.m_levelsPlayed;
	String missionsCompleted;
	// Completed means played minus deaths; 12 played with 3 deaths print 9 (75 %). Zero played
	// shows N/A.
	if (m_player.m_levelsPlayed == 0)
	    missionsCompleted = "N/A";
	else
	    missionsCompleted = "" + (m_player.m_levelsPlayed - m_player.m_levelsDead) + " (" + (m_player.m_levelsPlayed - m_player.m_levelsDead)  * 100 / m_player.m_levelsPlayed + " %)";
	
        String web_rank = "N/A";
	
 	// The page markup is built by string concatenation, with the player's numbers inserted as they
 	// are.
 	String XML = "<html><body>";
        XML+= "<center><font face=arial size=5 color=00FFED>";
        XML+= "<b>STATISTICS</b></font></center>";
        XML+= "<center><table cellspacing=0 cellpadding=0>";
        XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>SCORE</b>";
        XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
        XML+= "<font face=arial size=-1 color=00FFED><b>"+m_player.m_score+"</b></font></td></tr>";
        XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>DIFFICULTY</b>";
        XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
        XML+= "<font face=arial size=-1 color=00FFED><b>"+playerRank+"</b></font></td></tr>";
        XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>GAME COMPLETION</b>";
        XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
        XML+= "<font face=arial size=-1 color=00FFED><b>"+percentage+"%</b></font></td></tr>";
        XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>ENEMIES KILLED</b>";
        XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
        XML+= "<font face=arial size=-1 color=00FFED><b>"+m_player.m_nbKilledEnemis+"</b></font></td></tr>";
        XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>DOGS KILLED</b>";
        XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
        XML+= "<font face=arial size=-1 color=00FFED><b>"+m_player.m_nbKilledDogs+"</b></font></td></tr>";
        XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>HEADSHOTS</b>";
        XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
        XML+= "<font face=arial size=-1 color=00FFED><b>"+m_player.m_playerHeadShots+"</b></font></td></tr>";    
        XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>SHOT ACCURACY</b>";
        XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
        XML+= "<font face=arial size=-1 color=00FFED><b>"+stringPlayerAccuraccy+"</b></font></td></tr>";    
        XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>GLOBAL WEB RANK</b>";
        XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
        XML+= "<font face=arial size=-1 color=00FFED><b>"+web_rank+"</b></font></td></tr>";    
        XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>MISSIONS PLAYED</b>";
        XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
        XML+= "<font face=arial size=-1 color=00FFED><b>"+missionsPlayed+"</b></font></td></tr>";    
        XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>MISSIONS COMPLETED</b>";
        XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
        XML+= "<font face=arial size=-1 color=00FFED><b>"+missionsCompleted+"</b></font></td></tr>";    
        XML+= "</table></center></body></html>";
        web.loadDataWithBaseURL("fake://why/o/why/is/this/needed", XML, "text/html", "utf-8", "");

 	m_noiseImgView = new ImageView(this);
	m_noiseImgView.setAdjustViewBounds(true);
	m_noiseImgView.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
	mAbsoluteLayout.addView(m_noiseImgView);
        
 	mHandler.post(mNoiseRunnable);
	
    }

    /**
     * Same page layout as the statistics screen, with a table of ten achievements. A completed
     * achievement shows the check image from the app assets; an open one shows an empty cell.
     */
    public void createAchievementMenu()
    {
        m_stillPlaying = false;

 	mHandler.removeCallbacks(mNoiseRunnable);
 	mHandler.removeCallbacks(mBalayageRunnable);
        mAbsoluteLayout.removeAllViews();
	mAbsoluteLayout.setOnTouchListener(null);


	// add background achievements
	ImageView m_fondAchiev;
	m_fondAchiev = new ImageView(this);
	m_fondAchiev.setImageResource(R.drawable.fond_menu_01);
	m_fondAchiev.setAdjustViewBounds(true);
	m_fondAchiev.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
	mAbsoluteLayout.addView(m_fondAchiev);
	
	// add the background for achievements
	ImageView m_backAchiev;
	m_backAchiev = new ImageView(this);
	m_backAchiev.setImageResource(R.drawable.fond_statistiques);
	m_backAchiev.setAdjustViewBounds(true);
	m_backAchiev.setLayoutParams( new AbsoluteLayout.LayoutParams( 449, 262, 12, 0) );
	mAbsoluteLayout.addView(m_backAchiev);
	
	// add onTouch button back in select mission menu
	Button b1 = new OnPressButton(this);
	b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bouton_back));
	b1.setLayoutParams(new AbsoluteLayout.LayoutParams( 132, 56, 348, 260));
	b1.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    mpButtonsSound.release();
		    mpButtonsSound = MediaPlayer.create(m_Context, R.raw.bouton);
		    mpButtonsSound.start();
		    createSelectMissionMenu();
		}
	    });
	mAbsoluteLayout.addView(b1);
	
	// add the webview with achievements
 	WebView web = new WebView(this);
 	web.setLayoutParams(new AbsoluteLayout.LayoutParams(480, 235, 0, 5));
 	mAbsoluteLayout.addView(web);
 	web.setBackgroundColor(Color.TRANSPARENT);

 	String img = "<img src=\"file:///android_asset/check.png\">";
 	String XML = "<html><body>";
 	XML+= "<center><font face=arial size=5 color=00FFED>";
 	XML+= "<b>ACHIEVEMENTS</b></font></center>";
 	XML+= "<center><table cellspacing=0 cellpadding=0>";
 	// One cell per achievement. The rows below read indices 0..9, so the table needs _NB_ACHIEV_
 	// to be at least 10.
 	String pic[] = new String[m_player._NB_ACHIEV_];
 	int j;
 	for(j=0;j<m_player._NB_ACHIEV_;j++)
     	{
 	    if(m_player._achievementCompleted[j])
     		pic[j] = img;
 	    else
     		pic[j] = "";

     	}
   	// 1st achievement
	XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>10 HEADSHOTS IN A ROW</b>";
	XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
	XML+= "<font face=arial size=-1 color=00FFED><b>"+pic[0]+"</b></font></td></tr>";  
	// 2nd achievement
	XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>25 HEADSHOTS IN A ROW</b>";
	XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
	XML+= "<font face=arial size=-1 color=00FFED><b>"+pic[1]+"</b></font></td></tr>";  
	// 3rd achievement
	XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>100 ENEMIES KILLED</b>";
	XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
	XML+= "<font face=arial size=-1 color=00FFED><b>"+pic[2]+"</b></font></td></tr>";  
	// 4th achievement
	XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>1,000 ENEMIES KILLED</b>";
	XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
	XML+= "<font face=arial size=-1 color=00FFED><b>"+pic[3]+"</b></font></td></tr>";  
	// 5th achievement
	XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>50 DOGS KILLED</b>";
	XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
	XML+= "<font face=arial size=-1 color=00FFED><b>"+pic[4]+"</b></font></td></tr>";  
	// 6th achievement
	XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>500 DOGS KILLED</b>";
	XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
	XML+= "<font face=arial size=-1 color=00FFED><b>"+pic[5]+"</b></font></td></tr>";  
	// 7th achievement
	XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>ROOKIE LEVEL COMPLETED</b>";
	XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
	XML+= "<font face=arial size=-1 color=00FFED><b>"+pic[6]+"</b></font></td></tr>";  
	// 8th achievement
	XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>SERGEANT LEVEL COMPLETED</b>";
	XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
	XML+= "<font face=arial size=-1 color=00FFED><b>"+pic[7]+"</b></font></td></tr>";  
	// 9th achievement
	XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>VETERAN LEVEL COMPLETED</b>";
	XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
	XML+= "<font face=arial size=-1 color=00FFED><b>"+pic[8]+"</b></font></td></tr>";  
	// 10th achievement
	XML+= "<tr><td align=right><font size=-1 face=arial color=00FFED><b>HERO LEVEL COMPLETED</b>";
	XML+= "</font></td><td width=20>&nbsp;</td><td align=left>";
	XML+= "<font face=arial size=-1 color=00FFED><b>"+pic[9]+"</b></font></td></tr>";  
     	XML+="</table></center></body></html>";

	
 	web.loadDataWithBaseURL("fake://why/o/why/is/this/needed", XML, "text/html", "utf-8", "");
 	
 	m_noiseImgView = new ImageView(this);
	m_noiseImgView.setAdjustViewBounds(true);
	m_noiseImgView.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
	mAbsoluteLayout.addView(m_noiseImgView);
        
 	mHandler.post(mNoiseRunnable);
	
    }
    
    
    /**
     * Builds the mission selector: menu music, framed panel, thumbnail, difficulty and area labels
     * with stars, new-mission badge, arrow buttons that call the step methods, and play, back,
     * achievement and statistics buttons. updateArea runs only after the views it writes exist.
     * The camouflage view is added last, above the noise overlay.
     */
    public void createSelectMissionMenu()
    {

	mpBackgroundMusic.release();
	mpBackgroundMusic = MediaPlayer.create(this, R.raw.ambiance_menu);
        mpBackgroundMusic.setLooping(true);
        mpBackgroundMusic.start();  
	
	
        m_stillPlaying = false;
 	mHandler.removeCallbacks(mNoiseRunnable);
 	mHandler.removeCallbacks(mBalayageRunnable);
        mAbsoluteLayout.removeAllViews();
	mAbsoluteLayout.setOnTouchListener(null);

	
	// add background menu
	ImageView m_fondMenu;
	m_fondMenu = new ImageView(this);
	m_fondMenu.setImageResource(R.drawable.fond_menu_01);
	m_fondMenu.setAdjustViewBounds(true);
	m_fondMenu.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
	mAbsoluteLayout.addView(m_fondMenu);

	
	// add fond select
	ImageView m_textSelect = new ImageView(this);
	m_textSelect.setImageResource(R.drawable.select_fondmenu);
	m_textSelect.setAdjustViewBounds(true);
	m_textSelect.setLayoutParams( new AbsoluteLayout.LayoutParams( 449, 181, 12, 0) );
	mAbsoluteLayout.addView(m_textSelect);
	
	// add fond select text
	ImageView m_selectText = new ImageView(this);
	m_selectText.setImageResource(R.drawable.titre_selectyourmission);
	m_selectText.setAdjustViewBounds(true);
	m_selectText.setLayoutParams( new AbsoluteLayout.LayoutParams( 285, 27, 98, 15) );
	mAbsoluteLayout.addView(m_selectText);
	
	// add image vignette
	imgVignette = new ImageView(this);
	imgVignette.setAdjustViewBounds(true);
	imgVignette.setLayoutParams( new AbsoluteLayout.LayoutParams( 110, 78, 185, 130) );
	mAbsoluteLayout.addView(imgVignette);
	
	// add select text difficulty
	ImageView m_selectTextDiff = new ImageView(this);
	m_selectTextDiff.setImageResource(R.drawable.select_fond_texte);
	m_selectTextDiff.setAdjustViewBounds(true);
	m_selectTextDiff.setLayoutParams( new AbsoluteLayout.LayoutParams( 268, 34, 106, 50) );
	mAbsoluteLayout.addView(m_selectTextDiff);
	
	// add select text area
	ImageView m_selectTextArea = new ImageView(this);
	m_selectTextArea.setImageResource(R.drawable.select_fond_texte);
	m_selectTextArea.setAdjustViewBounds(true);
	m_selectTextArea.setLayoutParams( new AbsoluteLayout.LayoutParams( 268, 34, 106, 90) );
	mAbsoluteLayout.addView(m_selectTextArea);
	
        // add text area
 	m_textAreaName = new ImageView(this);
	m_textAreaName.setAdjustViewBounds(true);
	m_textAreaName.setLayoutParams( new AbsoluteLayout.LayoutParams( 200, 24, 140, 95) );
	mAbsoluteLayout.addView(m_textAreaName);
	 
        // add text difficulty
 	m_textDifficulty = new ImageView(this);
	m_textDifficulty.setAdjustViewBounds(true);
	m_textDifficulty.setLayoutParams( new AbsoluteLayout.LayoutParams( 200, 24, 140, 55) );
	mAbsoluteLayout.addView(m_textDifficulty);
	
	// add difficulty stars
 	m_areaStars = new ImageView(this);
	m_areaStars.setAdjustViewBounds(true);
	m_areaStars.setLayoutParams( new AbsoluteLayout.LayoutParams( 90, 40, 195, 115) );
	mAbsoluteLayout.addView(m_areaStars);
	
	// add popup play
 	m_newLevel = new ImageView(this);
	m_newLevel.setAdjustViewBounds(true);
	m_newLevel.setLayoutParams( new AbsoluteLayout.LayoutParams( 42, 42, 270, 132) );
	m_newLevel.setAlpha(0);
	mAbsoluteLayout.addView(m_newLevel);
	
	// add onTouch button back
	Button b1 = new OnPressButton(this);
	b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bouton_back));
	b1.setLayoutParams(new AbsoluteLayout.LayoutParams( 132, 56, 348, 260));
	b1.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    mpButtonsSound.release();
		    mpButtonsSound = MediaPlayer.create(m_Context, R.raw.bouton);
		    mpButtonsSound.start();
		    createMainMenu();
		}
	    });
	mAbsoluteLayout.addView(b1);
	
	// update area
	updateArea();
	
	// add onTouch button play area
	Button b2 = new OnPressButton(this);
	b2.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bouton_playarea));
	b2.setLayoutParams(new AbsoluteLayout.LayoutParams( 127, 56, 177, 210));
	b2.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    play();
		    }
	    });
	mAbsoluteLayout.addView(b2);
       
	// add onTouch button <<
	Button b3 = new OnPressButton(this);
	b3.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bouton_gauche));
	b3.setLayoutParams(new AbsoluteLayout.LayoutParams( 62, 34, 45, 50));
	b3.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    leftDiff();		    
		    }
	    });
	mAbsoluteLayout.addView(b3);
	
	// add onTouch button >>
	Button b4 = new OnPressButton(this);
	b4.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bouton_droite));
	b4.setLayoutParams(new AbsoluteLayout.LayoutParams( 62, 34, 375, 50));
	b4.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    rightDiff();		    
		    }
	    });
	mAbsoluteLayout.addView(b4);

	// add onTouch button <
	Button b5 = new OnPressButton(this);
	b5.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bouton_gauche));
	b5.setLayoutParams(new AbsoluteLayout.LayoutParams( 62, 34, 45, 90));
	b5.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    leftArea();		    
		    }
	    });
	mAbsoluteLayout.addView(b5);
		
	// add onTouch button >
	Button b6 = new OnPressButton(this);
	b6.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bouton_droite));
	b6.setLayoutParams(new AbsoluteLayout.LayoutParams( 62, 34, 375, 90));
	b6.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    rightArea();		    
		}
	    });
	mAbsoluteLayout.addView(b6);

	// add onTouch button achievement
	Button b7 = new OnPressButton(this);
	b7.setBackgroundDrawable(getResources().getDrawable(R.drawable.bouton_achievement));
	b7.setLayoutParams(new AbsoluteLayout.LayoutParams( 61, 56, 15, 220));
	b7.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    mpButtonsSound.release();
		    mpButtonsSound = MediaPlayer.create(m_Context, R.raw.achievements);
		    mpButtonsSound.start();
		    createAchievementMenu();
		    }
	    });
	mAbsoluteLayout.addView(b7);
      	
	// add onTouch button statistics
	Button b8 = new OnPressButton(this);
	b8.setBackgroundDrawable(getResources().getDrawable(R.drawable.bouton_statistiques));
	b8.setLayoutParams(new AbsoluteLayout.LayoutParams( 61, 56, 15, 260));
	b8.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    mpButtonsSound.release();
		    mpButtonsSound = MediaPlayer.create(m_Context, R.raw.statistics);
		    mpButtonsSound.start();
		    createStatsMenu();
		    }
	    });
	mAbsoluteLayout.addView(b8);

 	m_noiseImgView = new ImageView(this);
	m_noiseImgView.setAdjustViewBounds(true);
	m_noiseImgView.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
	mAbsoluteLayout.addView(m_noiseImgView);
        
 	mHandler.post(mNoiseRunnable);


	// Placed at y -338, its own height, so it starts just above the screen until camouflageAppear
	// moves it 340 px down.
	m_camouflage = new ImageView(this);
	m_camouflage.setAdjustViewBounds(true);	
	m_camouflage.setImageResource(R.drawable.transition_camouflage);
	m_camouflage.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 338, 0, -338) );
	mAbsoluteLayout.addView(m_camouflage);
    }
    
    /**
     * Fills ten enemy slots for area A: 0..4 are soldiers of subtype 0, 5..7 soldiers of subtype
     * 1, and 8 and 9 are dogs. Each slot gets an end position, where it stands while out, a start
     * position, where it hides, and a height. The method then stacks decor layers and enemies so
     * each enemy is drawn behind any decor added after it. It finishes with createEndOfLevel,
     * which adds the play overlay.
     */
    public void createLevelA()
    {
        mAbsoluteLayout.removeAllViews();
	// From here on the root takes touches, for aiming and for tapping to shoot.
	mAbsoluteLayout.setOnTouchListener(this);


	mpBackgroundMusic.release();
	mpBackgroundMusic = MediaPlayer.create(this, R.raw.ambiance01);
        mpBackgroundMusic.setLooping(true);
        mpBackgroundMusic.start();
        
        
	m_nbEnemies = 10;
	for(int j = 0; j < 5; j++)
	    {
		enemies[j] = new Enemy(Enemy._TYPE_ENEMY_SOLDIER_,0);
	    }
	for(int j = 5; j < 8; j++)
	    {
		enemies[j] = new Enemy(Enemy._TYPE_ENEMY_SOLDIER_,1);
	    }
	// The dogs rise from y 320, the bottom edge, to y 120 at fixed columns.
	enemies[m_nbEnemies - 2] = new Enemy(Enemy._TYPE_ENEMY_DOG_,0);
	enemies[m_nbEnemies - 1] = new Enemy(Enemy._TYPE_ENEMY_DOG_,1);
	enemies[m_nbEnemies - 2].endX = 115;
	enemies[m_nbEnemies - 1].endX = 285;
	enemies[m_nbEnemies - 2].endY = 120;
	enemies[m_nbEnemies - 1].endY = 120;
	enemies[m_nbEnemies - 2].startX = 115;
	enemies[m_nbEnemies - 1].startX = 285;
	enemies[m_nbEnemies - 2].startY = 320;
	enemies[m_nbEnemies - 1].startY = 320;
	enemies[m_nbEnemies - 2].setHeight(-1);
	enemies[m_nbEnemies - 1].setHeight(-1);


	enemies[0].endX = 400;
	enemies[1].endX = 333;
	enemies[2].endX = 325;
	enemies[3].endX = 302;
	enemies[4].endX = 36;
	enemies[5].endX = 109;
	enemies[6].endX = 52;
	enemies[7].endX = -6;

	enemies[0].endY = 27;
	enemies[1].endY = 108;
	enemies[2].endY = 133;
	enemies[3].endY = 151;
	enemies[4].endY = 31;
	enemies[5].endY = 145;
	enemies[6].endY = 130;
	enemies[7].endY = 110;

	// Start positions put each soldier off to one side or lower down. The appear animation runs
	// from start minus end back to 0, so enemy 0, for instance, slides in from 80 px to the right
	// (480 - 400).
	enemies[0].startX = 480;
	enemies[1].startX = 480;
	enemies[2].startX = 480;
	enemies[3].startX = 340;
		
	enemies[4].startX = 36;
	enemies[5].startX = -200;
	enemies[6].startX = -200;
	enemies[7].startX = -200;

	enemies[0].startY = 27;
	enemies[1].startY = 108;
	enemies[2].startY = 133;
	enemies[3].startY = 151;
		
	enemies[4].startY = 100;
	enemies[5].startY = 145;
	enemies[6].startY = 130;
	enemies[7].startY = 110;

	enemies[0].setHeight(127);
	enemies[1].setHeight(202);
	enemies[2].setHeight(123);
	enemies[3].setHeight(74);
	enemies[4].setHeight(111);
	enemies[5].setHeight(98);
	enemies[6].setHeight(148);
	enemies[7].setHeight(219);

	// Fixed 49 by 40 spots where the launcher drops life pickups.
	m_lifeStartingFrame = new AbsoluteLayout.LayoutParams[3];
	m_lifeStartingFrame[0] =  new AbsoluteLayout.LayoutParams( 49, 40, 122, 104);
	m_lifeStartingFrame[1] =  new AbsoluteLayout.LayoutParams( 49, 40, 140, 235);
	m_lifeStartingFrame[2] =  new AbsoluteLayout.LayoutParams( 49, 40, 275, 260);


	// decor
 	ImageView m_decorA01;
 	m_decorA01 = new ImageView(this);
 	m_decorA01.setImageResource(R.drawable.decor_a_01);
 	m_decorA01.setAdjustViewBounds(true);
 	m_decorA01.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
 	mAbsoluteLayout.addView(m_decorA01);

	// Enemies added here draw above decor_a_01 and below decor_a_04, which comes next, so they
	// show from behind it.
	addEnemy(3);
	addEnemy(4);
	addEnemy(5);

 	ImageView m_decorA04;
 	m_decorA04 = new ImageView(this);
 	m_decorA04.setImageResource(R.drawable.decor_a_04);
 	m_decorA04.setAdjustViewBounds(true);
 	m_decorA04.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
 	mAbsoluteLayout.addView(m_decorA04);

	addEnemy(6);
	addEnemy(2);
	addEnemy(0);

 	ImageView m_decorA03;
 	m_decorA03 = new ImageView(this);
 	m_decorA03.setImageResource(R.drawable.decor_a_03);
 	m_decorA03.setAdjustViewBounds(true);
 	m_decorA03.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
 	mAbsoluteLayout.addView(m_decorA03);

	addEnemy(1);
	addEnemy(7);

 	ImageView m_decorA02;
 	m_decorA02 = new ImageView(this);
 	m_decorA02.setImageResource(R.drawable.decor_a_02);
 	m_decorA02.setAdjustViewBounds(true);
 	m_decorA02.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
 	mAbsoluteLayout.addView(m_decorA02);

	// The dogs are added after the last decor layer, so no decor covers them.
	addEnemy(m_nbEnemies - 2);
	addEnemy(m_nbEnemies - 1);
  
	createEndOfLevel();
    }


    /**
     * Sets up a level's play state and overlay after the builder has placed decor and enemies. It
     * applies the difficulty limits, reloads the shot sounds and resets health, score and
     * counters. It adds hidden blood and flash views, life pickups, the progress bar, fire button,
     * aim and hand views, score digits, health gauge, per-enemy animations and a screen filter on
     * top, then starts the launcher after 2 s. It runs as the level begins and counts the level as
     * played at once.
     */
    public void createEndOfLevel()
    {

	m_player.m_levelsPlayed++;
	
	// Difficulty table: at most 2, 3, 4 or 6 enemies out, 30, 40, 45 or 50 kills to win, and a
	// launch every 4000, 4000, 3500 or 3000 ms.
	switch(currentDiff)
	{
	case 0:
	    m_maxEnemies = 2;
	    m_enemiesToKill = 30;
	    _TIME_TO_LAUNCH_NMY_= 4000;
	    break;
	case 1:
	    m_maxEnemies = 3;
	    m_enemiesToKill = 40;
	    _TIME_TO_LAUNCH_NMY_= 4000;
	    break;
	case 2:
	    m_maxEnemies = 4;
	    m_enemiesToKill = 45;
	    _TIME_TO_LAUNCH_NMY_= 3500;
	    break;
	case 3:
	    m_maxEnemies = 6;
	    m_enemiesToKill = 50;
	    _TIME_TO_LAUNCH_NMY_= 3000;
	    break;
	}

	
	mHandler.removeCallbacks(mNoiseRunnable);
 	mHandler.removeCallbacks(mBalayageRunnable);

	mpTirJoueur.release();
	mpTirNmy.release();
	mpAttaqueDog.release();
	mpTirJoueur = MediaPlayer.create(this, R.raw.tir_joueur);
	mpTirNmy = MediaPlayer.create(this, R.raw.tir_nmy);
	mpAttaqueDog =  MediaPlayer.create(this, R.raw.attaque_dog);

	

	// Setting this stops the noise chain at its next run and lets the launcher and shot chains
	// repost.
	m_stillPlaying = true;
        m_playerLife = 10;
        m_score = 0;
	m_enemiesKilled = 0;
	m_multiplicateurRef = 1;
        m_multiplicateur = 1;
	m_blood = new ImageView(this);
	m_blood.setImageResource(R.drawable.blood_01);
 	m_blood.setLayoutParams( new AbsoluteLayout.LayoutParams(99, 113, 0, 0) );
	m_blood.setAdjustViewBounds(true);
	// The zero-length fade with fill-after leaves the blood view invisible until a hit restarts
	// anim_blood_fadeout.
	m_blood.startAnimation(quickFadeOut);
	mAbsoluteLayout.addView(m_blood);

	m_tir = new ImageView(this);
	m_tir.setImageResource(R.drawable.tir);
 	// Parked at x 5000, off screen. The shot runnables show a flash by moving it on screen and
 	// hide it by adding 5000 back.
 	m_tir.setLayoutParams( new AbsoluteLayout.LayoutParams(344, 338, 5000, 0) );
	m_tir.setAdjustViewBounds(true);
	mAbsoluteLayout.addView(m_tir);
	

	m_tirPlayer = new ImageView(this);
	m_tirPlayer.setImageResource(R.drawable.tir);
 	m_tirPlayer.setLayoutParams( new AbsoluteLayout.LayoutParams(344, 338, 5000, 0) );
	m_tirPlayer.setAdjustViewBounds(true);
	mAbsoluteLayout.addView(m_tirPlayer);
	

	
	m_lifeImgView = new ImageView[3];
	for (int j=0; j<3; j++)
	{
	    m_lifeImgView[j] = new ImageView(this);
	    m_lifeImgView[j].setImageResource(R.drawable.picto_vie);
	    m_lifeImgView[j].setAdjustViewBounds(true);
	    // Pickups start with zero size at x -500, so manageShoot treats them as absent until the
	    // launcher places them.
	    m_lifeImgView[j].setLayoutParams(  new AbsoluteLayout.LayoutParams( 0, 0, -500, 0) );
	    mAbsoluteLayout.addView(m_lifeImgView[j]);
	}

        // add the progression percentage of the level
	m_AreaCompletedImgView = new ImageView(this);
	m_AreaCompletedImgView.setImageResource(R.drawable.progression_01);
	m_AreaCompletedImgView.setAdjustViewBounds(true);
 	m_AreaCompletedImgView.setLayoutParams( new AbsoluteLayout.LayoutParams( 128, 14, 60, 25) );
	mAbsoluteLayout.addView(m_AreaCompletedImgView);

        // add the progression percentage of the area
	m_AreaCompletedTitleImgView = new ImageView(this);
	m_AreaCompletedTitleImgView.setImageResource(R.drawable.progression_area);
	m_AreaCompletedTitleImgView.setAdjustViewBounds(true);
 	m_AreaCompletedTitleImgView.setLayoutParams( new AbsoluteLayout.LayoutParams( 38, 17, 65, 12) );
	mAbsoluteLayout.addView(m_AreaCompletedTitleImgView);
	
	
	// add onTouch button fire
	Button b2 = new OnPressButton(this);
	b2.setBackgroundDrawable(getResources().getDrawable(R.drawable.fire_bouton_droite));
	b2.setLayoutParams(new AbsoluteLayout.LayoutParams( 56, 54, 424, 266));
	b2.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    shotFromButton();
		    }
	    });
	mAbsoluteLayout.addView(b2);
       

        // add viseur
	m_viseur = new ImageView(this);
	m_viseur.setImageResource(R.drawable.viseur);
	m_viseur.setAdjustViewBounds(true);
 	m_viseur.setLayoutParams( new AbsoluteLayout.LayoutParams(40,40, 220, 140) );
	mAbsoluteLayout.addView(m_viseur);
	
	m_handImgView = new ImageView(this);
	m_handImgView.setImageResource(R.drawable.main_player);
	m_handImgView.setAdjustViewBounds(true);
 	m_handImgView.setLayoutParams( new AbsoluteLayout.LayoutParams(124,172, 178, 229) );
	mAbsoluteLayout.addView(m_handImgView);

	// All sixteen views start with the zero image; views 0 and 13..15 are then switched to the
	// currency and separator images.
	for(int j=0;j<16;j++)
	{
	    m_scoreImgView[j] = new ImageView(this);
	    m_scoreImgView[j].setImageResource(R.drawable.texte_0);
	    m_scoreImgView[j].setAdjustViewBounds(true);
	    mAbsoluteLayout.addView(m_scoreImgView[j]);
	}
	m_scoreImgView[0].setImageResource(R.drawable.texte_dollar);
	m_scoreImgView[13].setImageResource(R.drawable.texte_virgule);
	m_scoreImgView[14].setImageResource(R.drawable.texte_virgule);
	m_scoreImgView[15].setImageResource(R.drawable.texte_virgule);
	// Digit x positions are j * 10 plus an offset that grows by 2 before each group of three:
	// index 0 sits at 320, 1 at 332, 3 at 352 and 4 at 364. The separators at 358, 390 and 422
	// therefore fall in the gaps after indices 3, 6 and 9.
	int offSetScorePosition = 320;
	for(int j = 0; j<13; j++)
	{
	    if (j!=0)
	    {
		if (j%3 == 1)
		{
		    offSetScorePosition+=2;
		}
	    }
	    m_scoreImgView[j].setLayoutParams( new AbsoluteLayout.LayoutParams(20, 26, j * 10 + offSetScorePosition, 290) );
	}
	offSetScorePosition = 358;
	m_scoreImgView[13].setLayoutParams( new AbsoluteLayout.LayoutParams(20, 26, offSetScorePosition, 291) );
	m_scoreImgView[14].setLayoutParams( new AbsoluteLayout.LayoutParams(20, 26, offSetScorePosition+32, 291) );
	m_scoreImgView[15].setLayoutParams( new AbsoluteLayout.LayoutParams(20, 26, offSetScorePosition+64, 291) );
	
	m_playerLifeImgView = new ImageView(this);
	m_playerLifeImgView.setImageResource(R.drawable.life_01);
	m_playerLifeImgView.setAdjustViewBounds(true);
 	m_playerLifeImgView.setLayoutParams( new AbsoluteLayout.LayoutParams(56, 91, 0, 0) );
	mAbsoluteLayout.addView(m_playerLifeImgView);

	m_nbEnemiesAlive = 0;

 	// appear runs from the start offset to the end position. disappear runs the reverse, with
 	// fill-after, so a retreated enemy stays hidden at its start spot.
 	for (int j=0; j<m_nbEnemies; j++)
	{
	    appear[j] = new TranslateAnimation(enemies[j].startX - enemies[j].endX, 0, enemies[j].startY - enemies[j].endY, 0);
	    appear[j].setDuration(ANIMATION_APPEAR_TIME);
	    appear[j].setAnimationListener(this);

	    disappear[j] = new TranslateAnimation(0, enemies[j].startX - enemies[j].endX, 0, enemies[j].startY - enemies[j].endY);
	    disappear[j].setDuration(ANIMATION_APPEAR_TIME);
	    disappear[j].setAnimationListener(this);
	    disappear[j].setFillAfter(true);
	    
	    anim_enemy_dead[j] = new AlphaAnimation( 1.0f, 0.0f );
	    anim_enemy_dead[j].setAnimationListener(this);
	    anim_enemy_dead[j].setDuration(ANIMATION_TIR_TIME);
	    anim_enemy_dead[j].setFillAfter( true );
	}

	
        // add filtre ecran
	ImageView m_filtreEcran;
	m_filtreEcran = new ImageView(this);
	m_filtreEcran.setImageResource(R.drawable.filtre_ecran);
	m_filtreEcran.setAdjustViewBounds(true);
	m_filtreEcran.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
	mAbsoluteLayout.addView(m_filtreEcran);
       
        // Removing it first keeps a single launcher chain if an earlier one was still queued.
        mHandler.removeCallbacks(mLaunchEnemiesRunnable);
        mHandler.postDelayed(mLaunchEnemiesRunnable, 2000);

	// Draws the stored total score and an empty progress bar.
	updatePlayerScore();
    }
    
    
    /***************************************************/
    /****************** Listeners **********************/
    /***************************************************/
    
    public	void onAnimationEnd(Animation animation) {
	// Routes finished animations. The end-of-level set returns to the selector. An appear
	// animation schedules the enemy's retreat and, during play, its shot. A disappear animation
	// frees the slot if the enemy is still alive. Any other animation matches no slot and leaves
	// anim_type at -1.
	int anim_type = -1;
	int index = -1;

	// Force a garbage collection at the end of each animation
	System.gc();

	if (animation != finNiveauAnimationSet)
	{
	    for (int i = 0; i < m_nbEnemies; i++){
		if(animation.equals(appear[i]))
		{
		    anim_type = 0;
		    index = i;
		    break;	
		}else
		if(animation.equals(disappear[i]))
		{
		    anim_type = 1;
		    index = i;
		    break;	
		}
	    }
	}else
	{
	    createSelectMissionMenu();
	}

	if (anim_type == 0)
	{
	    // Each appearance schedules its own retreat and shot, so the TIME_TO_DISAPPEAR and
	    // TIME_TO_SHOOT delays count from the end of the slide-in.
	    MakeEnemyDisappear myRunnable = new MakeEnemyDisappear(index);
	    mHandler.postDelayed(myRunnable, TIME_TO_DISAPPEAR);

	    // The retreat is scheduled even after play stops, but a shot is not.
	    if (m_stillPlaying)
	    {
		int x = enemies[index].endX;
		int y = enemies[index].endY;
		MakeEnemyShoot myRunnable2 = new MakeEnemyShoot(index, x, y);
		mHandler.postDelayed(myRunnable2, TIME_TO_SHOOT);
	    }
	}
	else if (anim_type == 1 && enemies[index].m_isAlive)
	{
	    // A finished retreat frees the slot here. A kill, even during the retreat, frees it in
	    // manageShoot instead, and MakeEnemyDisappear skips enemies that are no longer alive.
	    enemies[index].m_isAlive = false;
	    m_nbEnemiesAlive--;
	}
    }
    
    // useless
    public	void onAnimationRepeat(Animation animation) {
	
    }
    // useless
    public	void onAnimationStart(Animation animation) {
	
    }


	
    /***************************************************/
    /***************** End Listeners *******************/
    /***************************************************/
    

    public void addEnemy(int indexEnemy)
    {
	// Gives slot indexEnemy a fresh view with the image for its type and subtype. It parks the
	// view at the start position, marks the slot not alive and adds the view to the root, so the
	// order of calls sets its place in the drawing stack. A type or subtype without a case leaves
	// the view without an image.
	enemies[indexEnemy].m_view = new ImageView(this);
	enemies[indexEnemy].m_view.setAdjustViewBounds(true);

	switch (enemies[indexEnemy].type)
	{
	case Enemy._TYPE_ENEMY_SOLDIER_:
	    switch(enemies[indexEnemy].subtype)
	    {
	    case 0:
		enemies[indexEnemy].m_view.setImageResource(R.drawable.nmy_01);
		break;
	    case 1:
		enemies[indexEnemy].m_view.setImageResource(R.drawable.nmy_02);
		break;
	    }
	    break;
	case Enemy._TYPE_ENEMY_DOG_:
	    switch(enemies[indexEnemy].subtype)
	    {
	    case 0:
		enemies[indexEnemy].m_view.setImageResource(R.drawable.nmy_dog_01);
		break;
	    case 1:
		enemies[indexEnemy].m_view.setImageResource(R.drawable.nmy_dog_02);
		break;
	    }
	    break;
	}
	enemies[indexEnemy].m_view.setLayoutParams( new AbsoluteLayout.LayoutParams( 
										    enemies[indexEnemy].width, 
										    enemies[indexEnemy].height, 
										    enemies[indexEnemy].startX, 
										    enemies[indexEnemy].startY) );

	enemies[indexEnemy].m_isAlive = false;

	mAbsoluteLayout.addView(enemies[indexEnemy].m_view);    
    }
    
    /***************************************************/
    /****************** Listeners **********************/
    /***************************************************/
    

    public boolean onTouch(View v, MotionEvent event) {
	// Tap-or-drag handling for the play area. A press records the point, movement beyond 2 px
	// marks a drag, and a release without a drag fires at the aim view. Returning true claims the
	// gesture, so the later move and up events arrive here.
	switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
	    moved = false;
	    refX = event.getX();
	    refY = event.getY();
	    firstRefX = refX;
	    firstRefY = refY;
	    break;
        case MotionEvent.ACTION_UP:
	    if (!moved)
		shotFromButton();
	    break;
        case MotionEvent.ACTION_MOVE:
	    int x = (int) event.getX();
	    int y = (int) event.getY();
	    if (Math.abs(x - firstRefX) > 2 || Math.abs(y - firstRefY) > 2)
		moved = true;
	    float diffX = x - refX;
	    float diffY = y - refY;
	    // The aim view moves by the finger's delta from its current place. refX and refY only
	    // advance when a step of at least 1 px is applied, so smaller moves build up instead of
	    // being lost.
	    int refXViseur = m_viseur.getLeft();
	    int refYViseur = m_viseur.getTop();
	    if (Math.abs(diffX) >= 1 || Math.abs(diffY) >= 1)
	    {
		int newXViseur = (int) (refXViseur + diffX);
		int newYViseur = (int) (refYViseur + diffY);
		// The clamps keep the 40 by 40 aim view inside the 480 by 320 screen: left 0..440, top
		// 0..280.
		if (newYViseur > 280)
		    newYViseur = 280;
		if (newYViseur < 0)
		    newYViseur = 0;
		if (newXViseur > 440)
		    newXViseur = 440;
		if (newXViseur < 0)
		    newXViseur = 0;
		
		m_viseur.setLayoutParams( new AbsoluteLayout.LayoutParams( 40, 40, newXViseur, newYViseur) );
		// The hand follows at x - 42 and at half the vertical travel. With the aim at 220, 140 it
		// lands at 178, (140 + 20) / 2 + 149 = 229, its position at level start.
		m_handImgView.setLayoutParams(new AbsoluteLayout.LayoutParams( m_handImgView.getWidth(), 
									       m_handImgView.getHeight(), 
									       newXViseur - 42, (newYViseur + 20) / 2 + 235 - 86));
		
		refX = x;
		refY = y;
		
	    }
	    break;
	}
	return true;
    }
    /**
     * Fires at the centre of the aim view, which is 240, 160 at level start. A false result from
     * manageShoot, meaning a miss, resets the multiplier; a pickup or a hit keeps it.
     */
    public void shotFromButton()
    {
	float xm = m_viseur.getLeft();
	float ym = m_viseur.getTop();
	float wm = m_viseur.getWidth();
	float hm = m_viseur.getHeight();
	int xI = (int)(xm + wm / 2.0f);
	int yI = (int)(ym + hm / 2.0f);
	boolean shot = manageShoot(xI, yI);
	if (!shot)
        {
	    m_multiplicateur = 1;
        }
    }
	
    /**
     * Resolves one shot at screen point x, y. It starts the player flash centred there, since the
     * flash image is 344 by 338, then checks life pickups, then tests enemies for a hit. It
     * returns true for a pickup or a hit and false for a miss. A kill updates score and counters,
     * and enough kills with no enemy out end the level.
     */
    public boolean manageShoot(int x, int y)
    {
	MakePlayerShoot r = new MakePlayerShoot(x - 172, y - 169);
	mHandler.post(r);

	// check if the life has been gathered
	for(int i=0; i<3;i++)
	{
	    // A left edge above 0 means the launcher has placed this pickup; parked ones sit at -500.
	    // Collecting one adds 4 health, parks it again and returns before the shot is counted.
	    int imgRefX = m_lifeImgView[i].getLeft();
	    if (imgRefX > 0)
	    {
		int imgRefY = m_lifeImgView[i].getTop();
		int wImg = 49;
		int hImg = 40;
		if (x > imgRefX && x < imgRefX+wImg &&
		    y > imgRefY && y < imgRefY+hImg)
		{
		    m_lifeImgView[i].setLayoutParams(new AbsoluteLayout.LayoutParams(wImg, hImg, -500, imgRefY));
		    m_playerLife += 4;
		    updatePlayerLife();
		    return true;
		}
	    }
	}

	// Reached only when no pickup was taken, so pickups never count toward accuracy.
	m_player.m_playerShots++; // increment number of shots while playing
	boolean shot = false;
	EnemyTouche nmy = getSpriteOnTouch(x, y);
	if (nmy.getIndex() == -1)
	{
	    shot = false;
	    m_player.m_playerMissedShots++; // increment number of missed
	    // shots while playing
	}
	else
	{
	    shot = true;
	    int i = nmy.getIndex();
	    int col = nmy.getCol();
	    int red = Color.red(col);
	    int green = Color.green(col);
	    int blue = Color.blue(col);

	    // compute range of enemy (far or medium)
	    int amount = 0;
	    // The mask pixel colour picks the damage: pure red 4, pure blue 2, pure green 1, any other
	    // colour 0. Enemy life is reset to 4 after a kill, so one red hit kills at once and green
	    // needs four hits.
	    if (red == 255 && green == 0 && blue == 0)
		amount = 4;
	    else if (red == 0 && green == 255 && blue == 0)
		amount = 1;
	    else if (red == 0 && green == 0 && blue == 255)
		amount = 2;

	    // compute enemy Life
            boolean headShot = false;
	    // A red hit on an undamaged soldier counts as a headshot and extends the streak. Any other
	    // hit ends the streak, while misses leave it unchanged.
	    if (enemies[i].life == 4 && amount == 4 && enemies[i].type != Enemy._TYPE_ENEMY_DOG_) // head shot (risque zero
                                                                                                  // pour le chien)
	    {
	        m_player.m_playerHeadShots++; // increment number of head shots
	                                  // while playing
	        headShot = true;
                m_player.m_headShotInARow++; // increment number of head shot in a row
	    }
            else
            {
                m_player.m_headShotInARow = 0;
            }
	    // kill the enemy
	    enemies[i].life -= amount;

	    // remove enemy if dead
	    if (enemies[i].life <= 0)
	    {
		// On a kill, the blink runnable hides the view, the slot is freed, and life is reset to 4
		// for the slot's next launch.
		int pointWhenDead = 1000; // default
		MakeEnemyDead myRunnable = new MakeEnemyDead(i);
		mHandler.post(myRunnable);
		enemies[i].m_isAlive = false;
		enemies[i].life = 4;
		m_nbEnemiesAlive--;
		m_enemiesKilled++;
		// Dogs and soldiers are counted separately. In each achievement pair below, the else
		// branch is only reached once the lower one is done, so a kill sets at most one
		// achievement of each pair.
		if (enemies[i].type == Enemy._TYPE_ENEMY_DOG_)
		    m_player.m_nbKilledDogs++; // increment number of killed dog
					       // while playing
		else
		    m_player.m_nbKilledEnemis++; // increment number of killed
						 // enemies while playing

                // achievements
                if(m_player.m_nbKilledEnemis >= 100 && !m_player._achievementCompleted[2])
                {
                    m_player._achievementCompleted[2] = true;
                }
                else if(m_player.m_nbKilledEnemis >= 1000 && !m_player._achievementCompleted[3])
                {
                    m_player._achievementCompleted[3] = true;
                }
                if(m_player.m_nbKilledDogs >= 50 && !m_player._achievementCompleted[4])
                {
                    m_player._achievementCompleted[4] = true;
                }
                else if(m_player.m_nbKilledDogs >= 500 && !m_player._achievementCompleted[5])
                {
                    m_player._achievementCompleted[5] = true;
                }

		// Base points are 500 for a dog, 3000 for a headshot and 1000 otherwise.
		if (enemies[i].type == Enemy._TYPE_ENEMY_DOG_)
		    pointWhenDead = 500;
		else if (headShot)
                {
		    pointWhenDead = 3000;
                    // achievements
                    if(m_player.m_headShotInARow >= 10 && !m_player._achievementCompleted[0])
                    {
                        m_player._achievementCompleted[0] = true;
                    }
                    else if(m_player.m_headShotInARow >= 25 && !m_player._achievementCompleted[1])
                    {
                        m_player._achievementCompleted[1] = true;
                    }
                }

		// Example: a third kill in a row that is a headshot earns 3 * 3000 * 1 = 9000, and the
		// multiplier rises to 4, capped at 10.
		int score = m_multiplicateur * pointWhenDead * m_multiplicateurRef;
		m_score += score;
		m_multiplicateur++;
		if (m_multiplicateur > 10 * m_multiplicateurRef)
		    m_multiplicateur = 10 * m_multiplicateurRef;
		// The kill also goes to the persisted total, which is the number updatePlayerScore draws.
		m_player.m_score += score;
		updatePlayerScore();
	    }

	    // position the blood
	    int w = (int)(enemies[i].factor * 99);
	    int h = (int)(enemies[i].factor * 103);
	    int l = x - w / 2;
	    int t = y - h / 2;
	    m_blood.setLayoutParams( new AbsoluteLayout.LayoutParams(w, h, l, t) );
	    m_blood.startAnimation(anim_blood_fadeout);
	    
	    // if the level is finished
	    if (m_enemiesKilled >= m_enemiesToKill && m_nbEnemiesAlive == 0)
	    {

		// Level won. The m_stillPlaying guard stops a second winning shot from repeating the
		// unlock and the popups.
		if (!m_stillPlaying)
		    return shot;
		// Clearing it stops the launcher and any pending enemy shots.
		m_stillPlaying = false;


		int nbMissionsBeforeUnlock = 9;
		// Unlocks the next flat index: finishing difficulty 0, area 8 (index 8) unlocks index 9,
		// the first mission of the next difficulty. The last mission, index 35, unlocks index 36.
		int idx = currentDiff * nbMissionsBeforeUnlock + currentArea;
		m_player._unlockedLevels[idx + 1] = true;
		// Past index 34 the area stays where it is. Otherwise an area moved beyond 8 is wrapped by
		// updateArea when the selector is rebuilt.
		if(idx < 35)
		{
		    currentArea++;
		}
		
		// is end of the level ?
		int m_lastMissionOfThisLevelCompleted = 0;
		// The last mission of difficulty n has index 9n - 1, so indices 8, 17, 26 and 35 give 1 to
		// 4 and any other index gives 0. That number picks the full-screen image below.
		for (int n=1;n<=4;n++)
		{
		    if (idx == n * nbMissionsBeforeUnlock - 1)
		    {
			m_lastMissionOfThisLevelCompleted = n;
			break;
		    }
		}

                // achievements
                if(m_player._unlockedLevels[9] && !m_player._achievementCompleted[6])
                {
                    // This chain grants at most one rank achievement per win: the lowest one still
                    // pending whose unlock index is set.
                    m_player._achievementCompleted[6] = true;
                }
                else if(m_player._unlockedLevels[18] && !m_player._achievementCompleted[7])
                {
                    m_player._achievementCompleted[7] = true;
                }
                else if(m_player._unlockedLevels[27] && !m_player._achievementCompleted[8])
                {
                    m_player._achievementCompleted[8] = true;
                }
                else if(m_player._unlockedLevels[36] && !m_player._achievementCompleted[9])
                {
                    m_player._achievementCompleted[9] = true;
                }
		
		        
		// add popup d area clear
	        ImageView m_areaCleard;
		m_areaCleard = new ImageView(this);
		m_areaCleard.setBackgroundDrawable(getResources().getDrawable(R.drawable.texte_areaclear));
		m_areaCleard.setLayoutParams( new AbsoluteLayout.LayoutParams( 216 , 85, 132, 118) );
		mAbsoluteLayout.addView(m_areaCleard);
		
		// add full screen when level is over
		int imgName = 0;
		if(m_lastMissionOfThisLevelCompleted == 0)
		    imgName = R.drawable.fond_missioncompleted;
		else if (m_lastMissionOfThisLevelCompleted == 4)
		    imgName = R.drawable.fond_endgame;
		else if (m_lastMissionOfThisLevelCompleted == 1)
		    imgName = R.drawable.difficulty_completed_1;
		else if (m_lastMissionOfThisLevelCompleted == 2)
		    imgName = R.drawable.difficulty_completed_2;
		else if (m_lastMissionOfThisLevelCompleted == 3)
		    imgName = R.drawable.difficulty_completed_3;
		// The end image starts one screen above, at y -320, and finNiveauAnimationSet drops it
		// into view. When the set ends, onAnimationEnd returns to the selector.
		m_finNiveau = new ImageView(this);
		mAbsoluteLayout.addView(m_finNiveau);
		m_finNiveau.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, -320) );
		m_finNiveau.setImageResource(imgName);
		m_finNiveau.startAnimation(finNiveauAnimationSet);		
	    }
	}
	return shot;
    }
	
    /**
     * Hit test against a colour mask. It loads the mask image for the enemy's type and subtype
     * into a fresh ImageView that is never attached. Points that are negative or beyond the mask
     * size (140 by 202 for soldiers, 152 by 200 for dogs) return -1; otherwise it returns the ARGB
     * pixel at x, y in unscaled sprite coordinates.
     */
    public int getPixelColor(int x, int y, int type, int subtype)
    {
	ImageView maskImage = new ImageView(this);
	int w = 0;
	int h = 0;
	
	if (x < 0 || y < 0)
	    return -1;
	switch(type)
	    {
	    case Enemy._TYPE_ENEMY_SOLDIER_:
		switch(subtype)
		    {
		    case 0:
			maskImage.setImageResource(R.drawable.nmy_01_masque);
			maskImage.setLayoutParams(new AbsoluteLayout.LayoutParams( 140, 202, -300, 0) );
			w = 140;
			h = 202;
			break;
		    case 1:
			maskImage.setImageResource(R.drawable.nmy_02_masque);
			maskImage.setLayoutParams(new AbsoluteLayout.LayoutParams( 140, 202, -300, 0) );
			w = 140;
			h = 202;
			break;
		    }
		break;
	    case Enemy._TYPE_ENEMY_DOG_:
		switch(subtype)
		    {
		    case 0:
			maskImage.setImageResource(R.drawable.nmy_dog_01_masque);
			maskImage.setLayoutParams(new AbsoluteLayout.LayoutParams( 152, 200, -300, 0) );
			w = 152;
			h = 200;
			break;
		    case 1:
			maskImage.setImageResource(R.drawable.nmy_dog_02_masque);
			maskImage.setLayoutParams(new AbsoluteLayout.LayoutParams( 152, 200, -300, 0) );
			w = 152;
			h = 200;
			break;
		    }
		break;
	    }
	maskImage.setAdjustViewBounds(true);	    
	
	if (x >= w || y >= h)
	    return -1;
	// The cast relies on the mask resource loading as a BitmapDrawable.
	BitmapDrawable bd = (BitmapDrawable) maskImage.getDrawable();
        Bitmap bitmap = bd.getBitmap();
	return bitmap.getPixel(x, y);
    }


    /**
     * Result holder for getSpriteOnTouch: the hit slot index, -1 for none, and the mask colour at
     * the hit point.
     */
    public class EnemyTouche
    {
	public int col;
	public int index;

	public void setIndex(int newIndex)
	{
	    index = newIndex;
	}

	public void setCol(int newCol)
	{
	    col = newCol;
	}
	
	public int getIndex()
	{
	    return index;
	}
	public int getCol()
	{
	    return col;
	}
	
    }
    
    /**
     * Returns the first alive enemy, in slot order, whose mask lies under x, y. The point is made
     * relative to the enemy's end position, where live enemies stand, and divided by its scale
     * factor: with endX 100, factor 0.5 and x 150, the mask column is 100.
     */
    public EnemyTouche getSpriteOnTouch(int x, int y)
    {
	EnemyTouche nmy = new EnemyTouche();
	for(int i = 0; i < m_nbEnemies; i++)
	{
	    if (enemies[i].m_isAlive)
	    {
		int newX = x - enemies[i].endX;
		int newY = y - enemies[i].endY;
		newX = (int) (newX / enemies[i].factor);
		newY = (int) (newY / enemies[i].factor);
		int col = getPixelColor(newX, newY, enemies[i].type, enemies[i].subtype);
	    
		if (col != -1)
		{
		    nmy.setIndex(i);
		    nmy.setCol(col);
		    return nmy;
		}
	    }
	}
	nmy.setIndex(-1);
	return nmy;
    }

    /**
     * Draws m_player.m_score into digit views 12 down to 1, least significant digit in view 12,
     * then refreshes the progress bar. Digits are peeled off with % 10 into div, whose unused
     * places stay 0. So 1234 puts 4, 3, 2, 1 into views 12, 11, 10, 9 and 0 into the rest.
     */
    public void updatePlayerScore()
    {
	int div[] = new int[12];
	int cpt = 0;
	int myScore = m_player.m_score;
	while (myScore > 0)
	{
	    div[cpt] = myScore % 10;
	    myScore = myScore / 10;
	    cpt++;
	}
	for (int i=0;i<12;i++)
	{
	    switch (div[i])
	    {
	    case 0:
		m_scoreImgView[12-i].setImageResource(R.drawable.texte_0);
		break;
	    case 1:
		m_scoreImgView[12-i].setImageResource(R.drawable.texte_1);
		break;
	    case 2:
		m_scoreImgView[12-i].setImageResource(R.drawable.texte_2);
		break;
	    case 3:
		m_scoreImgView[12-i].setImageResource(R.drawable.texte_3);
		break;
	    case 4:
		m_scoreImgView[12-i].setImageResource(R.drawable.texte_4);
		break;
	    case 5:
		m_scoreImgView[12-i].setImageResource(R.drawable.texte_5);
		break;
	    case 6:
		m_scoreImgView[12-i].setImageResource(R.drawable.texte_6);
		break;
	    case 7:
		m_scoreImgView[12-i].setImageResource(R.drawable.texte_7);
		break;
	    case 8:
		m_scoreImgView[12-i].setImageResource(R.drawable.texte_8);
		break;
	    case 9:
		m_scoreImgView[12-i].setImageResource(R.drawable.texte_9);
		break;
	    }
	}

	
	// Progress in thirteen steps: kills * 12 / goal, capped at 12. Example: 15 of 30 kills gives
	// 6, which shows the seventh image.
	int r = m_enemiesKilled * 12 / m_enemiesToKill;
	if (r > 12)
	    r = 12;
	int imgResourceID = 0;
	
	switch(r)
	{
	case 0: 
	    imgResourceID = R.drawable.progression_01;
	    break;
	case 1: 
	    imgResourceID = R.drawable.progression_02;
	    break;
	case 2: 
	    imgResourceID = R.drawable.progression_03;
	    break;
	case 3: 
	    imgResourceID = R.drawable.progression_04;
	    break;
	case 4: 
	    imgResourceID = R.drawable.progression_05;
	    break;
	case 5: 
	    imgResourceID = R.drawable.progression_06;
	    break;
	case 6: 
	    imgResourceID = R.drawable.progression_07;
	    break;
	case 7: 
	    imgResourceID = R.drawable.progression_08;
	    break;
	case 8: 
	    imgResourceID = R.drawable.progression_09;
	    break;
	case 9: 
	    imgResourceID = R.drawable.progression_10;
	    break;
	case 10: 
	    imgResourceID = R.drawable.progression_11;
	    break;
	case 11: 
	    imgResourceID = R.drawable.progression_12;
	    break;
	case 12: 
	    imgResourceID = R.drawable.progression_13;
	    break;
	}
	m_AreaCompletedImgView.setImageResource(imgResourceID);
    }


    /**
     * Clamps health to -1..10 and shows gauge image life_01 for 10 through life_11 for 0. At -1
     * the gauge keeps its image, the level counts as a death, and a game-over overlay with a
     * continue button is added. Clearing m_stillPlaying then stops the launcher and the enemy
     * shots.
     */
    public void updatePlayerLife()
    {
	if (m_playerLife > 10)
	    m_playerLife = 10;
	else if (m_playerLife < -1)
	    m_playerLife = -1;
	switch (m_playerLife)
	{
	case 0:
	    m_playerLifeImgView.setImageResource(R.drawable.life_11);
	    break;
	case 1:
	    m_playerLifeImgView.setImageResource(R.drawable.life_10);
	    break;
	case 2:
	    m_playerLifeImgView.setImageResource(R.drawable.life_09);
	    break;
	case 3:
	    m_playerLifeImgView.setImageResource(R.drawable.life_08);
	    break;
	case 4:
	    m_playerLifeImgView.setImageResource(R.drawable.life_07);
	    break;
	case 5:
	    m_playerLifeImgView.setImageResource(R.drawable.life_06);
	    break;
	case 6:
	    m_playerLifeImgView.setImageResource(R.drawable.life_05);
	    break;
	case 7:
	    m_playerLifeImgView.setImageResource(R.drawable.life_04);
	    break;
	case 8:
	    m_playerLifeImgView.setImageResource(R.drawable.life_03);
	    break;
	case 9:
	    m_playerLifeImgView.setImageResource(R.drawable.life_02);
	    break;
	case 10:
	    m_playerLifeImgView.setImageResource(R.drawable.life_01);
	    break;
	}
	
	
	if (m_playerLife == -1)
	{
	    m_player.m_levelsDead++;
	    // game over
	    // add full screen
	    ImageView m_fondDead;
	    m_fondDead = new ImageView(this);
	    m_fondDead.setImageResource(R.drawable.fond_dead);
	    m_fondDead.setAdjustViewBounds(true);
	    m_fondDead.setLayoutParams( new AbsoluteLayout.LayoutParams( 480, 320, 0, 0) );
	    mAbsoluteLayout.addView(m_fondDead);
	    
	    // add text you are dead
	    ImageView m_texteImgView = new ImageView(this);
	    m_texteImgView.setImageResource(R.drawable.texte_youraredead);
	    m_texteImgView.setLayoutParams( new AbsoluteLayout.LayoutParams(206, 114, 137, 103) );
	    mAbsoluteLayout.addView(m_texteImgView);

	    // add onTouch button continue
	    Button b3 = new OnPressButton(this);
	    b3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bouton_continue_2));
	    b3.setLayoutParams(new AbsoluteLayout.LayoutParams( 183, 56, 149, 220));
	    b3.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
			createSelectMissionMenu();
		    }
		});
	    mAbsoluteLayout.addView(b3);
	    
	    m_stillPlaying = false;
	}
    }

    /**
     * Button subclass used for every on-screen button; its onDraw only defers to Button, so it
     * draws like a plain Button.
     */
    public class OnPressButton extends Button
    {
	
	public OnPressButton(Context context)
	{
	    super(context);
	}
	public OnPressButton(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	}
	protected void onDraw(Canvas canvas)
	{
	    super.onDraw(canvas);
	}
    }

    /**
     * Two-step flash for the player's shot. The first run restarts the shot sound, shows the flash
     * at x, y and reposts itself. The second run, ANIMATION_TIR_TIME later, moves the flash 5000
     * px right out of view and ends.
     */
    final class MakePlayerShoot implements Runnable {
	private volatile int x;
	private volatile int y;
	private volatile int cpt;
	
	public MakePlayerShoot(int posX, int posY)
	{
	    x = posX;
	    y = posY;
	    cpt = 0;
	}
	
	public void run() {
	    if (cpt%2 == 0)
	    {
		mpTirJoueur.seekTo(0);
		mpTirJoueur.start();
		m_tirPlayer.setLayoutParams( new AbsoluteLayout.LayoutParams(344, 338, x, y) );
	    }
	    else
	    {
		m_tirPlayer.setLayoutParams( new AbsoluteLayout.LayoutParams(344, 338, x + 5000, y) );
	    }
	    cpt++;
	    if (cpt < 2)
		mHandler.postDelayed(this, ANIMATION_TIR_TIME);
	}
    }
    
    /**
     * One enemy attack, scaled by the enemy's factor: the flash is half of 344 by 338 times the
     * factor, offset from the enemy's end position. A dog only plays its attack sound. A soldier
     * runs six steps 200 ms apart: it plays the sound on the first, shows the flash on even steps,
     * hides it on odd ones, and takes one health point after the third step.
     */
    final class MakeEnemyShoot implements Runnable {
	private volatile int index;
	private volatile int w;
	private volatile int h;
	private volatile int x;
	private volatile int y;
	private volatile int cpt;
	
	public MakeEnemyShoot(int enemyIndex, int posX, int posY)
	{
	    index = enemyIndex;
	    w = (int) (enemies[index].factor * 344 / 2f);
	    h = (int) (enemies[index].factor * 338 / 2f);
	    // Example: with factor 0.5 and end position 300, 150, the flash is 86 by 84 at 294, 158.
	    x = (int) (posX - (12.0f * enemies[index].factor));
	    y = (int) (posY + (17.0f * enemies[index].factor));
	    cpt = 0;
	}
	    	    
	public void run() {
	    if (enemies[index].m_isAlive && m_stillPlaying)
	    {
		if (enemies[index].type == Enemy._TYPE_ENEMY_DOG_)
		{
		    mpAttaqueDog.seekTo(0);
		    mpAttaqueDog.start();
		}
		else
		{
		    if (cpt == 0)
		    {
			mpTirNmy.seekTo(0);
			mpTirNmy.start();
		    }
		    if (cpt%2 == 0)
		    {
			m_tir.setLayoutParams( new AbsoluteLayout.LayoutParams(w, h, x, y) );
		    }
		    else
		    {
			m_tir.setLayoutParams( new AbsoluteLayout.LayoutParams(w, h, x + 5000, y) );
		    }
		    cpt++;
		    if (cpt < 6)
			mHandler.postDelayed(this, ANIMATION_TIR_TIME);
		    // cpt equals 3 only after the third step, so damage lands once per burst, about 400 ms
		    // after the first flash.
		    if (cpt == 3)
		    {
			m_playerLife --;
			updatePlayerLife();
		    }
		}
	    }
	    else
	    {
		// If the enemy died, or the level ended, before this run, the flash is hidden and the
		// chain ends.
		m_tir.setLayoutParams( new AbsoluteLayout.LayoutParams(w, h, x + 5000, y) );
	    }
	}
    }

    /**
     * Blinks a killed enemy at its end position for six steps 200 ms apart: shown on even steps,
     * moved 5000 px right on odd ones. The sixth step is odd, so the view ends out of sight until
     * the launcher places it again.
     */
    final class MakeEnemyDead implements Runnable {
	private volatile int index;
	private volatile int cpt;

	public MakeEnemyDead(int enemyIndex)
	{
	    index = enemyIndex;
	    cpt = 0;
	}

	public void run() {
	    if (cpt%2 == 0)
	    {
		enemies[index].m_view.setLayoutParams( new AbsoluteLayout.LayoutParams(
										   enemies[index].width, 
										   enemies[index].height, 
										   enemies[index].endX, 
										   enemies[index].endY) );
	    }
	    else
	    {
		enemies[index].m_view.setLayoutParams( new AbsoluteLayout.LayoutParams(
										   enemies[index].width, 
										   enemies[index].height, 
										   enemies[index].endX + 5000,
										   enemies[index].endY) 
						       );
	    }
	    cpt++;
	    if (cpt < 6)
		mHandler.postDelayed(this, ANIMATION_TIR_TIME);
	}
    }
	    

    /**
     * Posted when an appear animation ends. After TIME_TO_DISAPPEAR it starts the retreat only if
     * the enemy is still out; a slot killed in the meantime keeps the hidden state MakeEnemyDead
     * left it in.
     */
    final class MakeEnemyDisappear implements Runnable {
	private volatile int index;
	
	public MakeEnemyDisappear(int enemyIndex)
	{
	    index = enemyIndex;
	}
	
	public void run() {
	    if (enemies[index].m_isAlive)
		enemies[index].m_view.startAnimation(disappear[index]);
	}
    }

}
