/*
 * Runs the app end to end in one test and prints what it shows instead of asserting it. A
 * TestPlayer session is created playing, the listener service is created, and MainActivity is set
 * up. The test then steps the session's position, drains the main looper after each step and
 * prints the text of notification 3939 whenever it changes. At the end it prints the player page's
 * labels, may render the window to a PNG, and reports a stopped state through the controller's
 * playback-state callback.
 */
package com.taldalio.lyricsstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.lyric.service.ListenerRegistry;
import app.lyrics.settings.PlayerFragment;
import com.taldalio.lyricsstub.service.MikuNotificationListenerService;
import databinding.PlayerBinding;

/**
 * Starts the app under Robolectric with the stand-ins of stubs/ (README): the lyrics API server, a
 * player session on a song it knows, the listener service and MainActivity; prints what the app
 * shows and, when the run has native graphics (-Drobolectric.graphicsMode=NATIVE), writes
 * target/main-activity.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 64×64 solid-colour bitmap, passed to TestPlayer as the song's album art.
        Bitmap art = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.rgb(0, 150, 136));
        TestPlayer player = new TestPlayer(app, "Stand-in Song", art);
        Robolectric.buildService(MikuNotificationListenerService.class).create();
        // Advancing the main looper two seconds lets work the service posted while being created
        // run before the activity is built.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blocks with real 50 ms sleeps until the registry's isLoading flag clears; the main
        // looper is not idled inside this loop.
        while (ListenerRegistry.instance.isLoading) {
            Thread.sleep(50);
        }
        PlayerBinding page = null;
        // Keeps the binding of a PlayerFragment among the activity's fragments; if there are
        // several the last one wins, and page stays null if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayerFragment) page = ((PlayerFragment) fragment).binding;
        }
        String shown = null;
        // Steps the position from 0 to 5000 ms by 100 ms, 51 steps in all; each step sleeps 250 ms
        // of real time before idling, so the loop alone takes at least about 12.75 seconds.
        for (long position = 0; position <= 5000; position += 100) {
            player.setState(PlaybackState.STATE_PLAYING, position);
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3939);
            String text = notification.extras.getString(Notification.EXTRA_TEXT);
            // Prints only when the text differs from the last printed one, so a lyric held over
            // several steps appears once.
            if (text != null && !text.equals(shown)) {
                shown = text;
                System.out.println("lyric line: " + text);
            }
        }
        System.out.println("player page: title=" + page.titleText.getText() + ", artist=" + page.artistText.getText()
                + ", position=" + page.positionText.getText() + ", duration=" + page.durationText.getText()
                + ", status=" + page.statusText.getText());
        System.out.println("notification: " + shown);
        // Draws the decor view at its laid-out size into an ARGB bitmap and writes it as a PNG at
        // quality 100; FileOutputStream throws if the target directory does not exist.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            View window = activity.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window: target/main-activity.png");
        }
        // The stopped state is both stored on the controller and delivered through its callback,
        // and the idle lets the main-looper work this triggers run before the test returns.
        shadowOf(player.controller).executeOnPlaybackStateChanged(player.setState(PlaybackState.STATE_STOPPED, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
