/*
 * Plays a rookie Alpha level through touches and the test clock: each test starts the game, taps
 * FIGHT and PLAY, and waits 500 ms, by which time the level is built and playing. Tests then
 * either let the launch loop bring enemies out, limited to enemy 0 by setting m_nbEnemies to 1, or
 * mark enemies alive by hand and call manageShoot with points worked out from their end positions.
 * Checks read shared game state (life, score, multiplier, kill counts) and the player's counters
 * that stopping the activity saves.
 */
package net.renreVo.lite;

import static net.renreVo.lite.LaunchTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A rookie mission of area Alpha, from FIGHT and PLAY on. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    private ActivityController<? extends renreVoActivity> controller;
    private renreVoActivity game;

    @Before
    public void playRookieAlpha() throws Exception {
        controller = start();
        game = controller.get();
        tap(game, 414, 248); // FIGHT
        tap(game, 240, 238); // PLAY
        idle(500);
    }

    private void alive(int enemy) {
        // The flag and the alive count are set together, so an enemy can be shot without waiting
        // for the launch loop and the count still matches the enemies alive.
        game.enemies[enemy].m_isAlive = true;
        game.m_nbEnemiesAlive++;
    }

    private AbsoluteLayout.LayoutParams frame(View view) {
        return (AbsoluteLayout.LayoutParams) view.getLayoutParams();
    }

    /** Only enemy 0 (endX 400, endY 27, factor 127/202) comes out; the crosshair is dragged onto its head. */
    private void aimAtTheFirstEnemysHead() {
        game.m_nbEnemies = 1;
        idle(2400);
        // The drag of (204, -120) leaves the crosshair at (424, 20), centre (444, 40); the
        // soldier's head offset (70, 20) scaled by 127/202 is about (44, 13), which from (400, 27)
        // lands on that centre.
        touch(game, MotionEvent.ACTION_DOWN, 100, 200);
        touch(game, MotionEvent.ACTION_MOVE, 304, 80);
        touch(game, MotionEvent.ACTION_UP, 304, 80);
    }

    // Enemy 1 is a soldier at factor 1 ending at (333, 108): head (403, 128), body (403, 188),
    // legs (403, 268). Enemy 8 is a dog at factor 1 ending at (115, 120): head (241, 185).

    @Test
    public void enemiesComeOutShootAndRetreat() {
        game.m_nbEnemies = 1;
        idle(2000);
        assertTrue(game.enemies[0].m_isAlive);
        idle(2800);
        assertEquals(9, game.m_playerLife);
        // The gauge image follows 11 minus life: 9 shows life_02, 10 shows life_01 and 0 shows
        // life_11.
        assertEquals(R.drawable.life_02, image(game.m_playerLifeImgView));
        // By 7800 ms enemy 0 has retreated and freed its slot.
        idle(3000);
        assertFalse(game.enemies[0].m_isAlive);
        assertEquals(0, game.m_nbEnemiesAlive);

        game.m_playerLife = 4;
        // With life at 4, within 2300 ms some pickup view is expected at one of
        // m_lifeStartingFrame's frames.
        idle(2300);
        assertTrue(Arrays.stream(game.m_lifeImgView)
                .anyMatch(pickup -> Arrays.asList(game.m_lifeStartingFrame).contains(pickup.getLayoutParams())));

        alive(8);
        // The dog's shot is run directly; it plays the dog attack sound while life is still 4 at
        // that moment.
        game.new MakeEnemyShoot(8, 115, 120).run();
        assertTrue(game.mpAttaqueDog.isPlaying());
        assertEquals(4, game.m_playerLife);
    }

    @Test
    public void dragMovesTheCrosshairAndTapOrFireShoots() {
        touch(game, MotionEvent.ACTION_DOWN, 100, 200);
        touch(game, MotionEvent.ACTION_MOVE, 304, 80);
        touch(game, MotionEvent.ACTION_UP, 304, 80);
        assertEquals(Arrays.asList(424, 20), Arrays.asList(game.m_viseur.getLeft(), game.m_viseur.getTop()));
        // A drag moves the crosshair and the hand image but fires nothing, so the shot count stays
        // 0 until the tap.
        assertEquals(Arrays.asList(382, 169), Arrays.asList(frame(game.m_handImgView).x, frame(game.m_handImgView).y));
        assertEquals(0, game.m_player.m_playerShots);
        tap(game, 300, 150);
        assertEquals(1, game.m_player.m_playerShots);

        touch(game, MotionEvent.ACTION_DOWN, 10, 10);
        touch(game, MotionEvent.ACTION_MOVE, 470, 310);
        touch(game, MotionEvent.ACTION_UP, 470, 310);
        // A drag far past the bottom-right corner stops at (440, 280); with the centre at (460,
        // 300) the crosshair stays inside the 480x320 screen.
        assertEquals(Arrays.asList(440, 280), Arrays.asList(game.m_viseur.getLeft(), game.m_viseur.getTop()));
        tap(game, 452, 293); // FIRE, at the crosshair's centre (460, 300)
        assertEquals(2, game.m_player.m_playerShots);
        assertEquals(Arrays.asList(288, 131), Arrays.asList(frame(game.m_tirPlayer).x, frame(game.m_tirPlayer).y));
    }

    @Test
    public void aHeadShotKillsAndScoresAndAMissResetsTheMultiplier() {
        // One kill short of 100, so this kill also completes achievement 2.
        game.m_player.m_nbKilledEnemis = 99;
        aimAtTheFirstEnemysHead();
        tap(game, 452, 293);
        assertFalse(game.enemies[0].m_isAlive);
        assertEquals(100, game.m_player.m_nbKilledEnemis);
        assertTrue(game.m_player._achievementCompleted[2]);
        assertEquals(1, game.m_enemiesKilled);
        // A head-shot kill at multiplier 1 scores 3000 and raises the multiplier to 2; the digits
        // fill views 9 to 12 while view 8 shows a leading zero.
        assertEquals(3000, game.m_score);
        assertEquals(2, game.m_multiplicateur);
        assertEquals(Arrays.asList(R.drawable.texte_3, R.drawable.texte_0, R.drawable.texte_0, R.drawable.texte_0),
                Arrays.asList(image(game.m_scoreImgView[9]), image(game.m_scoreImgView[10]),
                        image(game.m_scoreImgView[11]), image(game.m_scoreImgView[12])));
        assertEquals(R.drawable.texte_0, image(game.m_scoreImgView[8]));
        assertEquals(R.drawable.progression_01, image(game.m_AreaCompletedImgView));
        assertSame(game.anim_blood_fadeout, game.m_blood.getAnimation());

        // The same spot again finds only the dead enemy, so the shot misses, counts as missed and
        // drops the multiplier back to 1.
        tap(game, 452, 293);
        assertEquals(1, game.m_multiplicateur);
        assertEquals(1, game.m_player.m_playerMissedShots);
    }

    @Test
    public void theLastKillCompletesTheMissionAndUnlocksTheNext() {
        // Rookie levels need 30 kills, so the 30th ends the level, unlocks level 1 and moves
        // mission select to area 1.
        game.m_enemiesKilled = 29;
        aimAtTheFirstEnemysHead();
        tap(game, 452, 293);
        assertFalse(game.m_stillPlaying);
        assertTrue(game.m_player._unlockedLevels[1]);
        assertEquals(1, game.currentArea);
        assertTrue(images(game).containsAll(Arrays.asList(R.drawable.texte_areaclear, R.drawable.fond_missioncompleted)));
        // After 4400 ms of the end screens, mission select shows Bravo with its own vignette,
        // since it is now unlocked.
        idle(4400);
        assertEquals(R.drawable.texte_bravo, image(game.m_textAreaName));
        assertEquals(R.drawable.vignette_area_b, image(game.imgVignette));
    }

    @Test
    public void deathShowsTheDeadScreenAndContinueGoesBackToMissionSelect() {
        game.m_playerLife = 0;
        game.m_nbEnemies = 1;
        // Life 0 still plays; enemy 0's shot within 4800 ms takes life to -1, which loses the
        // level and counts one death.
        idle(4800);
        assertEquals(-1, game.m_playerLife);
        assertFalse(game.m_stillPlaying);
        assertEquals(1, game.m_player.m_levelsDead);
        assertTrue(images(game).containsAll(Arrays.asList(R.drawable.fond_dead, R.drawable.texte_youraredead,
                R.drawable.bouton_continue_2)));
        tap(game, 240, 248);
        assertEquals(R.drawable.transition_camouflage, (int) images(game).get(images(game).size() - 1));
    }

    @Test
    public void aLevelStartedRightAfterTheLastRunsOneLaunchLoopAndReleasesTheLastPlayers() {
        MediaPlayer levelMusic = game.mpBackgroundMusic;
        MediaPlayer playerShot = game.mpTirJoueur;
        // Setting -1 and calling updatePlayerLife loses the level at once, without waiting for an
        // enemy shot.
        game.m_playerLife = -1;
        game.updatePlayerLife();
        idle(20);
        tap(game, 240, 248); // CONTINUE
        // CONTINUE must end the level's music player, and a PLAY at once must end the earlier shot
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(levelMusic).getState());
        tap(game, 240, 238); // PLAY
        idle(500);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playerShot).getState());
        idle(2100);
        // 2100 ms into the new level exactly one enemy is out, so only one launch loop runs.
        assertEquals(1, game.m_nbEnemiesAlive);
    }

    @Test
    public void aKillDuringTheRetreatFreesTheSlotOnce() {
        aimAtTheFirstEnemysHead();
        idle(4900);
        // Around 7300 ms enemy 0 is in its disappear animation; a kill then must lower the alive
        // count once, ending at 0 rather than below it.
        assertSame(game.disappear[0], game.enemies[0].m_view.getAnimation());
        tap(game, 452, 293);
        idle(400);
        assertEquals(0, game.m_nbEnemiesAlive);
    }

    @Test
    public void stopSavesProgressForTheNextLaunch() throws Exception {
        alive(1);
        // A full-life head shot on soldier 1 scores 3000 and counts one shot, head shot and kill;
        // pause and stop write these to renreVoPreferences.
        game.manageShoot(403, 128);
        controller.pause().stop();
        SharedPreferences saved = game.getSharedPreferences("renreVoPreferences", 0);
        assertEquals(3000, saved.getInt("playerscore", 0));
        assertEquals(1, saved.getInt("NbPlayedMission0", 0));
        assertTrue(saved.getBoolean("LockedLevel0", false));

        // A second launch in the same application reads the saved values back into a fresh player.
        renreVoActivity next = start().get();
        assertEquals(Arrays.asList(3000, 1, 1, 1, 1), Arrays.asList(next.m_player.m_score, next.m_player.m_playerShots,
                next.m_player.m_playerHeadShots, next.m_player.m_nbKilledEnemis, next.m_player.m_levelsPlayed));
        assertEquals(1, next.m_player._nbPLayedMission[0]);
    }

    @Test
    public void theMaskColourSetsTheDamage() {
        alive(1);
        game.m_player.m_headShotInARow = 5;
        // A body shot also resets the head-shot streak from 5 to 0.
        assertTrue(game.manageShoot(403, 188)); // blue body: 2
        assertEquals(2, game.enemies[1].life);
        assertEquals(0, game.m_player.m_headShotInARow);
        game.manageShoot(403, 268); // green legs: 1
        assertEquals(1, game.enemies[1].life);
        // (338, 113) is (5, 5) inside soldier 1's 140x202 frame but off the mask's coloured shape,
        // so manageShoot reports a hit that does no damage.
        assertTrue(game.manageShoot(338, 113)); // inside the mask's frame, off the shape: 0
        assertEquals(1, game.enemies[1].life);
        // A head hit below full life kills without a head shot and scores 1000, not the 3000 of a
        // full-life head shot.
        game.manageShoot(403, 128); // red head, not at full life: a kill but no head shot
        assertFalse(game.enemies[1].m_isAlive);
        assertEquals(0, game.m_player.m_playerHeadShots);
        assertEquals(1000, game.m_score);
    }

    @Test
    public void aDogIsNeverAHeadShot() {
        alive(8);
        game.m_player.m_nbKilledDogs = 49;
        // The dog's head point kills it and scores 500; dog kills reach 50, completing achievement
        // 4, yet no head shot is counted.
        game.manageShoot(241, 185);
        assertEquals(0, game.m_player.m_playerHeadShots);
        assertEquals(50, game.m_player.m_nbKilledDogs);
        assertTrue(game.m_player._achievementCompleted[4]);
        assertEquals(500, game.m_score);
    }

    @Test
    public void theMultiplierStopsAtTenAndAMissResetsIt() {
        alive(1);
        game.m_multiplicateur = 10;
        // At multiplier 10 the head shot scores 3000 × 10 = 30000 and the multiplier stays at 10.
        game.manageShoot(403, 128);
        assertEquals(30000, game.m_score);
        assertEquals(10, game.m_multiplicateur);
        game.shotFromButton(); // the crosshair at rest aims at no enemy
        assertEquals(1, game.m_multiplicateur);
    }

    @Test
    public void aPickupGivesFourLifeUpToTen() {
        game.m_playerLife = 5;
        // Both pickups are placed at their starting frames, where (130, 110) and (150, 245) land
        // on them.
        game.m_lifeImgView[0].setLayoutParams(game.m_lifeStartingFrame[0]);
        game.m_lifeImgView[1].setLayoutParams(game.m_lifeStartingFrame[1]);
        idle(20);
        assertTrue(game.manageShoot(130, 110));
        // A pickup gives 4, so 5 becomes 9 and the taken pickup moves off screen to x -500; the
        // second would reach 13 but stops at 10.
        assertEquals(9, game.m_playerLife);
        assertEquals(-500, frame(game.m_lifeImgView[0]).x);
        game.manageShoot(150, 245);
        assertEquals(10, game.m_playerLife);
        assertEquals(R.drawable.life_01, image(game.m_playerLifeImgView));
        // Shots on pickups are not counted as player shots.
        assertEquals(0, game.m_player.m_playerShots);
    }

    @Test
    public void theMissionEndsOnlyWithTheTargetReachedAndNoEnemyLeft() {
        alive(1);
        alive(8);
        game.m_enemiesKilled = 29;
        game.currentArea = 8;
        // With two enemies alive, the dog's kill reaches the 30 target but the soldier remains, so
        // the level goes on and nothing unlocks.
        game.manageShoot(241, 185);
        assertTrue(game.m_stillPlaying);
        assertFalse(game.m_player._unlockedLevels[9]);
        // Killing the last enemy in area 8 ends the level, unlocks level 9, Sergeant Alpha, and
        // completes achievement 6.
        game.manageShoot(403, 128);
        assertFalse(game.m_stillPlaying);
        assertTrue(game.m_player._unlockedLevels[9]);
        assertTrue(game.m_player._achievementCompleted[6]);
        assertTrue(images(game).contains(R.drawable.difficulty_completed_1));
        idle(4400);
        assertEquals(R.drawable.texte_sergent, image(game.m_textDifficulty));
        assertEquals(R.drawable.vignette_area_a, image(game.imgVignette));
    }

    @Test
    public void lifeZeroStillPlaysAndBelowItTheLevelIsLost() {
        game.m_nbEnemies = 1;
        idle(2400); // enemy 0 is out, and its shot is on its way
        game.m_playerLife = 0;
        // At life 0 the level keeps playing with the gauge on life_11; -3 is stored as -1 and
        // loses the level.
        game.updatePlayerLife();
        assertTrue(game.m_stillPlaying);
        assertEquals(R.drawable.life_11, image(game.m_playerLifeImgView));
        game.m_playerLife = -3;
        game.updatePlayerLife();
        assertEquals(-1, game.m_playerLife);
        assertFalse(game.m_stillPlaying);
        assertTrue(images(game).contains(R.drawable.fond_dead));
        // Enemy 0's shot still lands after the loss, but the death is counted only once.
        idle(2400);
        assertEquals(1, game.m_player.m_levelsDead);
    }

    @Test
    public void aShotOnTheMasksRightOrBottomEdgeMisses() {
        alive(1);
        // The frame's right edge 473 and bottom edge 310 lie just outside it, so both shots miss.
        assertFalse(game.manageShoot(333 + 140, 150));
        assertFalse(game.manageShoot(403, 108 + 202));
        assertEquals(2, game.m_player.m_playerMissedShots);
    }

    @Test
    public void aHeadShotCountsOnce() {
        alive(1);
        // From a streak of 9, one head shot completes achievement 0 and adds exactly one to the
        // head-shot total.
        game.m_player.m_headShotInARow = 9;
        game.manageShoot(403, 128);
        assertEquals(1, game.m_player.m_playerHeadShots);
        assertTrue(game.m_player._achievementCompleted[0]);
    }

    @Test
    public void theScoreGainsEachKillsPoints() {
        alive(8);
        alive(1);
        game.manageShoot(241, 185); // dog: 500 at multiplier 1
        game.manageShoot(403, 188);
        game.manageShoot(403, 188); // soldier: 1000 at multiplier 2
        assertEquals(2500, game.m_player.m_score);
    }
}
