/*
 * Drives the lyrics pipeline through a Robolectric media session and checks what reaches a
 * registered LyricsListener, notification 3939 and the widget broadcasts. Each test builds a
 * TestPlayer, registers the recorder under id 1 and creates MikuNotificationListenerService. The
 * recorder appends every callback to lists that await polls while draining the main looper.
 * Position changes are made with setState alone, with no callback fired, while play-state,
 * metadata and session-end changes are pushed by invoking the controller callbacks directly. After
 * each test a stopped state is delivered and the looper drained.
 */
package com.taldalio.lyricsstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.lyric.service.ListenerRegistry;
import app.lyric.service.LyricsListener;
import app.lyrics.session.SongInfo;
import com.taldalio.lyricsstub.service.MikuNotificationListenerService;

@RunWith(RobolectricTestRunner.class)
public class LyricsFlowTest {
    private Application app;
    private TestPlayer player;
    private MikuNotificationListenerService service;
    /**
     * Copy-on-write lists, so the test thread can read them in await while listener callbacks
     * append to them.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final List<SongInfo> songs = new CopyOnWriteArrayList<>();
    private final List<String> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Turns each callback into a list entry; states gets words such as "loaded" for onIdle and "no
     * lyrics" for onConnectionError, which the tests wait on, while progress and disconnection
     * callbacks are dropped.
     */
    private final LyricsListener recorder = new LyricsListener() {
        @Override public void onSongChanged(SongInfo song) { songs.add(song); }
        @Override public void onProgressChanged(long position, long duration) { }
        @Override public void onMessage(String message) { lines.add(message); }
        @Override public void onPlaying() { states.add("playing"); }
        @Override public void onPaused() { states.add("paused"); }
        @Override public void onStopped() { states.add("stopped"); }
        @Override public void onConnectionError() { states.add("no lyrics"); }
        @Override public void onIdle() { states.add("loaded"); }
        @Override public void onDisconnectionError() { }
    };

    /**
     * Checks the condition before any idle, so one already true returns at once; otherwise it
     * sleeps 20 ms and idles the main looper between checks, and throws AssertionError once ten
     * seconds of nanoTime have passed.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Needs player to have been set by startService; the stopped state goes through the callback
     * so the app sees playback end.
     */
    @After
    public void stopPolling() {
        shadowOf(player.controller).executeOnPlaybackStateChanged(player.setState(PlaybackState.STATE_STOPPED, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * TestPlayer clears the registry's listeners, so the recorder has to be registered after it is
     * built; the two-second looper advance lets the service's startup work run.
     */
    private TestPlayer startService(String title) throws Exception {
        player = new TestPlayer(app, title, null);
        ListenerRegistry.instance.register(1, recorder);
        service = Robolectric.buildService(MikuNotificationListenerService.class).create().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return player;
    }

    /**
     * reduce keeps the right operand, so this returns the most recent broadcast with the action,
     * or null when none was sent.
     */
    private Intent lastBroadcast(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).reduce((a, b) -> b).orElse(null);
    }

    /**
     * A null result means the notification is absent, which is how the tests see it cancelled.
     */
    private String notificationText() {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3939);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void lyricsFollowThePlaybackPosition() throws Exception {
        TestPlayer player = startService("Stand-in Song");
        await(() -> states.contains("loaded"));
        assertEquals(5, ListenerRegistry.instance.lyricLines.size());

        // No callback fires here; the 600 ms position reaches the app only when it next reads the
        // controller's playback state.
        player.setState(PlaybackState.STATE_PLAYING, 600);
        await(() -> "Paper boats on a quiet street".equals(notificationText())
                && lastBroadcast("android.appwidget.action.APPWIDGET_UPDATE_LYRIC") != null);
        assertEquals("Paper boats on a quiet street", lines.get(0));
        Intent widget = lastBroadcast("android.appwidget.action.APPWIDGET_UPDATE_LYRIC");
        assertEquals("Paper boats on a quiet street", widget.getStringExtra("widget_lyric_text"));

        // The expected size is taken before each wait, so each position must add exactly one line:
        // with one line recorded, 1600 ms waits for two.
        for (long position : new long[] {1600, 2600, 3600}) {
            player.setState(PlaybackState.STATE_PLAYING, position);
            int expected = lines.size() + 1;
            await(() -> lines.size() == expected);
        }
        // The fourth recorded line, reached at 3600 ms, is compared with a string resource by raw
        // id rather than with lyric text.
        assertEquals(app.getString(0x7f110051), lines.get(3));
    }

    @Test
    public void unknownSongCancelsTheNotificationAndHasNoLyrics() throws Exception {
        startService("No Such Song");
        // The no-lyrics state and the cancelled notification are awaited together.
        await(() -> states.contains("no lyrics") && notificationText() == null);
        assertEquals(app.getString(R.string.status_no_lyrics), ListenerRegistry.instance.getStatusText());
    }

    @Test
    public void playStateAndSessionEndReachTheListeners() throws Exception {
        startService("Stand-in Song");
        await(() -> states.contains("loaded"));
        // Pausing at 700 ms through the callback sets the notification text to a string resource
        // and broadcasts a false play status; the default of true in getBooleanExtra makes a
        // missing extra fail the check.
        shadowOf(player.controller).executeOnPlaybackStateChanged(player.setState(PlaybackState.STATE_PAUSED, 700));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(0x7f110053), notificationText());
        assertFalse(lastBroadcast("android.appwidget.action.APPWIDGET_UPDATE_PLAY_STATUS").getBooleanExtra("widget_is_playing", true));
        // While paused, moving to 1600 ms and waiting half a second of real time must record no
        // lyric line.
        player.setState(PlaybackState.STATE_PAUSED, 1600);
        Thread.sleep(500);
        assertTrue(lines.isEmpty());

        // Resuming at 1600 ms first shows another string resource; the lyric appears only after
        // the position moves on to 1700 ms.
        shadowOf(player.controller).executeOnPlaybackStateChanged(player.setState(PlaybackState.STATE_PLAYING, 1600));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(0x7f110052), notificationText());
        player.setState(PlaybackState.STATE_PLAYING, 1700);
        await(() -> lines.size() == 1 && "The kettle hums a tune".equals(notificationText()));
        assertEquals("The kettle hums a tune", lines.get(0));

        // Stopping removes the notification; clearing metadata then reports a null song and ends
        // the service's foreground state; destroying the session empties the registry's timestamps
        // and lyric lines.
        shadowOf(player.controller).executeOnPlaybackStateChanged(player.setState(PlaybackState.STATE_STOPPED, 1700));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notificationText());
        shadowOf(player.controller).setMetadata(null);
        shadowOf(player.controller).executeOnMetadataChanged(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(songs.get(songs.size() - 1));
        assertTrue(shadowOf(service).isForegroundStopped());
        shadowOf(player.controller).executeOnSessionDestroyed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ListenerRegistry.instance.timestamps.isEmpty());
        assertTrue(ListenerRegistry.instance.lyricLines.isEmpty());
    }
}
