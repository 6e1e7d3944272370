/*
 * Opens mission select through FIGHT before each test, then taps its arrows, PLAY, BACK,
 * STATISTICS and ACHIEVEMENTS at fixed screen points and checks which drawables the layout shows.
 * Selection rests on currentDiff and currentArea, nine areas per difficulty, and level index
 * difficulty × 9 + area decides locks, as unlocking level d × 9 for difficulty d shows. The
 * statistics and achievements pages are WebViews whose loaded HTML is read back and searched.
 * Several tests also check that changing screens ends the previous screen's players, views and
 * timers.
 */
package net.renreVo.lite;

import static net.renreVo.lite.LaunchTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The main menu's FIGHT button, the mission select page and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private ActivityController<? extends renreVoActivity> controller;
    private renreVoActivity game;

    @Before
    public void openMissionSelect() throws Exception {
        controller = start();
        game = controller.get();
        tap(game, 414, 248); // FIGHT
    }

    /**
     * The vignette shows the lock image whenever the selected level is locked.
     */
    private void assertMission(int difficulty, int stars, int area, int vignette) {
        assertEquals(difficulty, image(game.m_textDifficulty));
        assertEquals(stars, image(game.m_areaStars));
        assertEquals(area, image(game.m_textAreaName));
        assertEquals(vignette, image(game.imgVignette));
    }

    /** The HTML of the statistics or achievements page. */
    private String page() {
        for (int i = 0; i < game.mAbsoluteLayout.getChildCount(); i++) {
            View child = game.mAbsoluteLayout.getChildAt(i);
            if (child instanceof WebView) {
                return shadowOf((WebView) child).getLastLoadDataWithBaseURL().data;
            }
        }
        return null;
    }

    @Test
    public void fightOpensTheMissionSelectPage() {
        assertTrue(images(game).containsAll(Arrays.asList(R.drawable.titre_selectyourmission,
                R.drawable.select_fondmenu, R.drawable.select_fond_texte, R.drawable.bouton_back,
                R.drawable.select_bouton_playarea, R.drawable.select_bouton_gauche, R.drawable.select_bouton_droite,
                R.drawable.bouton_achievement, R.drawable.bouton_statistiques, R.drawable.transition_camouflage)));
        assertMission(R.drawable.texte_rookie, R.drawable.etoiles_1, R.drawable.texte_alpha, R.drawable.vignette_area_a);
        // Mission 0 was never played, so the new-mission badge is fully opaque; any play sets it
        // to alpha 0.
        assertEquals(255, game.m_newLevel.getImageAlpha());
    }

    @Test
    public void arrowsBrowseDifficultiesAndAreas() {
        tap(game, 406, 67); // difficulty >
        // Sergeant Alpha is level 9, still locked on a fresh start.
        assertMission(R.drawable.texte_sergent, R.drawable.etoiles_2, R.drawable.texte_alpha, R.drawable.vignette_area_lock);
        tap(game, 406, 107); // area >
        assertMission(R.drawable.texte_sergent, R.drawable.etoiles_2, R.drawable.texte_bravo, R.drawable.vignette_area_lock);
        // Unlocking level 1 makes Rookie Bravo show its own vignette on the next update.
        game.m_player._unlockedLevels[1] = true;
        tap(game, 76, 67); // difficulty <
        assertMission(R.drawable.texte_rookie, R.drawable.etoiles_1, R.drawable.texte_bravo, R.drawable.vignette_area_b);
        tap(game, 76, 107); // area <
        assertMission(R.drawable.texte_rookie, R.drawable.etoiles_1, R.drawable.texte_alpha, R.drawable.vignette_area_a);
    }

    @Test
    public void areasWrapIntoTheNextDifficultyStopOnHeroAndNeverBelowZero() {
        game.currentArea = 8;
        // Past area 8 the area arrow moves to area 0 of the next difficulty, while the back arrow
        // at area 0 does not return to the previous one.
        tap(game, 406, 107);
        assertEquals(1, game.currentDiff);
        assertEquals(0, game.currentArea);
        tap(game, 76, 107);
        assertEquals(1, game.currentDiff);
        assertEquals(0, game.currentArea);
        game.currentDiff = 3;
        game.currentArea = 8;
        // At Hero area 8 neither forward arrow has anything left to move to.
        tap(game, 406, 107);
        assertMission(R.drawable.texte_hero, R.drawable.etoiles_4, R.drawable.texte_india, R.drawable.vignette_area_lock);
        assertEquals(8, game.currentArea);
        tap(game, 406, 67);
        assertEquals(3, game.currentDiff);
    }

    @Test
    public void theNewMissionBadgeHidesOncePlayed() {
        game.m_player._nbPLayedMission[0] = 1;
        game.updateArea();
        assertEquals(0, game.m_newLevel.getImageAlpha());
    }

    @Test
    public void backReturnsToTheMainMenu() {
        tap(game, 414, 288);
        assertEquals(3, game.mAbsoluteLayout.getChildCount());
        assertEquals(Arrays.asList(R.drawable.fond_menu_01, R.drawable.bouton_fight), images(game).subList(0, 2));
    }

    @Test
    public void eachScreenReleasesTheLastOnesPlayersAndViews() {
        // Kept before BACK, so their END state proves the screen change ended them; the menu's
        // music and FIGHT view are then checked the same way.
        MediaPlayer missionMusic = game.mpBackgroundMusic;
        MediaPlayer fightSound = game.mpButtonsSound;
        tap(game, 414, 288); // BACK
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(missionMusic).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fightSound).getState());
        MediaPlayer menuMusic = game.mpBackgroundMusic;
        View fight = game.mAbsoluteLayout.getChildAt(1);
        tap(game, 414, 248); // FIGHT
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());
        assertNull(fight.getParent());
        assertTrue(game.mpBackgroundMusic.isPlaying());
    }

    @Test
    public void leavingTheGameEndsItsTimers() {
        tap(game, 240, 238); // PLAY, then leave before the level is built
        // Stopping during the camouflage must freeze the noise counter and keep the level from
        // starting.
        controller.pause().stop();
        int frame = game.cptNoise;
        idle(600);
        assertEquals(frame, game.cptNoise);
        assertFalse(game.m_stillPlaying);
    }

    @Test
    public void playStartsLevelAlphaAfterTheCamouflage() {
        tap(game, 240, 238);
        assertSame(game.camouflageAppear, game.m_camouflage.getAnimation());
        // The play count rises at the tap, before the level is built.
        assertEquals(1, game.m_player._nbPLayedMission[0]);
        // The level appears between 400 and 500 ms after PLAY, with rookie settings of 2 enemies
        // at once, 30 kills and a 4000 ms launch period.
        idle(400);
        assertFalse(game.m_stillPlaying);
        idle(100);
        assertTrue(game.m_stillPlaying);
        assertEquals(R.drawable.decor_a_01, imageAt(game, 0));
        assertEquals(1, game.m_player.m_levelsPlayed);
        assertEquals(2, game.m_maxEnemies);
        assertEquals(30, game.m_enemiesToKill);
        assertEquals(4000, game._TIME_TO_LAUNCH_NMY_);
    }

    @Test
    public void aLockedMissionIgnoresPlay() {
        tap(game, 406, 67);
        // Sergeant Alpha is locked, so PLAY neither runs the camouflage nor counts a play.
        tap(game, 240, 238);
        idle(1000);
        assertFalse(game.m_stillPlaying);
        assertNull(game.m_camouflage.getAnimation());
        assertEquals(0, game.m_player._nbPLayedMission[9]);
        assertEquals(0, game.m_player.m_levelsPlayed);
    }

    @Test
    public void eachDifficultySetsItsEnemyCapKillTargetAndLaunchPeriod() {
        int[][] expected = {{3, 40, 4000}, {4, 45, 3500}, {6, 50, 3000}};
        for (int d = 1; d <= 3; d++) {
            // Level d × 9 is Alpha of difficulty d; unlocking it lets the difficulty arrow and
            // PLAY start it.
            game.m_player._unlockedLevels[d * 9] = true;
            tap(game, 406, 67);
            tap(game, 240, 238);
            idle(500);
            int[] e = expected[d - 1];
            assertEquals(Arrays.asList(e[0], e[1], e[2]),
                    Arrays.asList(game.m_maxEnemies, game.m_enemiesToKill, game._TIME_TO_LAUNCH_NMY_));
            // Rebuilding mission select keeps currentDiff, so the next pass's arrow tap moves one
            // difficulty further.
            game.createSelectMissionMenu();
            idle(20);
        }
    }

    @Test
    public void statisticsShowThePlayersCounters() {
        game.m_player.m_score = 1500;
        game.m_player.m_playerShots = 50;
        game.m_player.m_playerMissedShots = 10;
        game.m_player.m_nbKilledEnemis = 12;
        game.m_player.m_levelsPlayed = 20;
        game.m_player.m_levelsDead = 5;
        Arrays.fill(game.m_player._unlockedLevels, 0, 10, true);
        game.m_player._achievementCompleted[0] = true;
        tap(game, 45, 300); // STATISTICS
        String page = page();
        // Accuracy is (50 - 10) / 50 = 80 %, and 20 levels played with 5 deaths give 15 completed,
        // 75 %.
        for (String shown : new String[] {">1500<", ">SERGEANT<", ">22%<", ">12<", ">80 %<", ">20<", ">15 (75 %)<"}) {
            assertTrue(shown, page.contains(shown));
        }
        tap(game, 414, 288); // BACK
        assertEquals(R.drawable.texte_rookie, image(game.m_textDifficulty));
    }

    @Test
    public void aFinishedGameIsAHeroAtOneHundredPercent() {
        Arrays.fill(game.m_player._unlockedLevels, true);
        Arrays.fill(game.m_player._achievementCompleted, true);
        tap(game, 45, 300);
        assertTrue(page().contains(">HERO<"));
        assertTrue(page().contains(">100%<"));
    }

    @Test
    public void nothingPlayedShowsNotApplicable() {
        tap(game, 45, 300);
        String page = page();
        assertTrue(page.contains(">ROOKIE<"));
        assertTrue(page.contains(">2%<"));
        // Three N/A cells followed by more HTML split the page into four pieces.
        assertEquals(4, page.split(">N/A<").length); // accuracy, web rank and missions completed
    }

    @Test
    public void achievementsCheckTheOnesDone() throws Exception {
        game.m_player._achievementCompleted[3] = true;
        tap(game, 45, 235); // ACHIEVEMENTS
        String page = page();
        // Exactly one check image appears, for achievement 3, between the 1,000 enemies and 50
        // dogs entries; the asset must also decode as a bitmap.
        assertEquals(2, page.split("check.png").length);
        int check = page.indexOf("file:///android_asset/check.png");
        assertTrue(check > page.indexOf("1,000 ENEMIES KILLED") && check < page.indexOf("50 DOGS KILLED"));
        assertNotNull(BitmapFactory.decodeStream(game.getAssets().open("check.png")));
        tap(game, 414, 288);
        // BACK returns to mission select, whose camouflage view is added last.
        assertEquals(R.drawable.transition_camouflage, (int) images(game).get(game.mAbsoluteLayout.getChildCount() - 1));
    }
}
