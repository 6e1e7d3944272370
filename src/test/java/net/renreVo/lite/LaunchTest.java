/*
 * Boots the game through Robolectric from the manifest's launcher intent and holds the helpers the
 * other tests drive it with. start, idle, touch and tap move the main looper's clock; image,
 * images and imageAt read which resource each on-screen view was drawn from. Because the
 * choreographer is paused, frames and view animations advance only while idle runs, so every test
 * sets timing through these helpers. The launch test saves progress before start so the activity
 * reads it while being created, then renders the screen natively and checks its pixels.
 */
package net.renreVo.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game as Android does and writes a picture of its first screen to
 * target/main-menu.png; also the test of the launch, and the driver the other tests play through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    /** Resolves the package's launcher activity from the manifest and takes it to the resumed state. */
    public static ActivityController<? extends renreVoActivity> start() throws Exception {
        // Every media source reports a 60000 ms duration and no preparation delay, so the game's
        // MediaPlayers can prepare and play under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowChoreographer.setPaused(true); // frames and animations move only with the test's clock
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.renreVo.lite");
        // The class is read from the resolved intent, so asSubclass fails the launch at once if
        // the launcher is not a renreVoActivity.
        Class<? extends renreVoActivity> activity =
                Class.forName(launch.getComponent().getClassName()).asSubclass(renreVoActivity.class);
        ActivityController<? extends renreVoActivity> controller = Robolectric.buildActivity(activity, launch).setup();
        idle(20); // the first frame lays the screen out
        return controller;
    }

    /** Moves the clock in small steps, so that a frame, and each view animation's step, comes every 15 ms. */
    public static void idle(long ms) {
        // The last step is cut to what remains, so idle(12) runs 5, 5 and 2 ms and the clock moves
        // by exactly the time asked.
        for (long step = 0; step < ms; step += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(5, ms - step)));
        }
    }

    public static void touch(renreVoActivity game, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; dispatching to the decor view lets the whole view
        // hierarchy handle it as a real touch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        game.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // The 20 ms let handlers and frames posted by the touch run before the caller checks the
        // result.
        idle(20);
    }

    /** A finger put down and lifted at one point of the 480x320 screen. */
    public static void tap(renreVoActivity game, float x, float y) {
        touch(game, MotionEvent.ACTION_DOWN, x, y);
        touch(game, MotionEvent.ACTION_UP, x, y);
    }

    /** The image an ImageView shows, else the view's background; 0 for none. */
    public static int image(View view) {
        Drawable shown = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        shown = shown == null ? view.getBackground() : shown;
        // Resource ids are never 0, so 0 cannot be confused with a real image.
        return shown == null ? 0 : shadowOf(shown).getCreatedFromResId();
    }

    /** Every image on the screen, from the bottom up. */
    public static List<Integer> images(renreVoActivity game) {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < game.mAbsoluteLayout.getChildCount(); i++) {
            shown.add(imageAt(game, i));
        }
        return shown;
    }

    public static int imageAt(renreVoActivity game, int child) {
        return image(game.mAbsoluteLayout.getChildAt(child));
    }

    @Test
    public void launchRestoresProgressAndShowsTheMainMenu() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("renreVoPreferences", 0).edit()
                .putInt("playerscore", 4200).putBoolean("LockedLevel1", true).commit();
        renreVoActivity game = start().get();

        assertEquals(4200, game.m_player.m_score);
        // Only level 1 was saved as unlocked, yet level 0 is expected unlocked too.
        assertTrue(game.m_player._unlockedLevels[0] && game.m_player._unlockedLevels[1]);
        assertEquals(3, game.mAbsoluteLayout.getChildCount());
        assertEquals(R.drawable.fond_menu_01, imageAt(game, 0));
        assertEquals(R.drawable.bouton_fight, imageAt(game, 1));
        assertEquals(R.drawable.noise01, imageAt(game, 2));
        idle(100);
        assertEquals(R.drawable.noise02, imageAt(game, 2));
        assertTrue(game.mpBackgroundMusic.isPlaying() && game.mpBackgroundMusic.isLooping());

        View screen = game.getWindow().getDecorView();
        // Native graphics mode draws the real views, so the bitmap holds the menu as shown and the
        // sampled pixels check the saved picture.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(480, picture.getWidth());
        assertEquals(0xFF1A2340, picture.getPixel(10, 10));
        assertEquals(0xFFB71C1C, picture.getPixel(352, 224));
    }
}
