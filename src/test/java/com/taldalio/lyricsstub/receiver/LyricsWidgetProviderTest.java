/*
 * Tests the widget provider by calling onReceive directly with explicit intents and reading the
 * views the shadow AppWidgetManager holds for one placed widget. place builds a TestPlayer, points
 * LyricsSessionSync at its controller, seeds the registry's song and creates the widget from a
 * layout resource. HostAppWidgetManager makes partial updates change the existing view tree, while
 * full updates recreate it. Views are found by raw resource ids, and drawables are compared by the
 * resource they were created from. Button clicks are checked through the broadcasts they send, and
 * widget events through the session's transport controls.
 */
package com.taldalio.lyricsstub.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTransportControls;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.lyric.service.ListenerRegistry;
import app.lyrics.session.LyricsSessionSync;
import app.lyrics.session.SongInfo;
import com.taldalio.lyricsstub.TestPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LyricsWidgetProviderTest.HostAppWidgetManager.class)
public class LyricsWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LyricsWidgetProvider provider = new LyricsWidgetProvider();
    private ShadowAppWidgetManager host;
    private int widgetId;

    /** A host as on a device: a full update replaces the widget's views, a partial one changes them. */
    @Implements(AppWidgetManager.class)
    public static class HostAppWidgetManager extends ShadowAppWidgetManager {
        /**
         * Reapplies the partial RemoteViews onto each widget's current view, so text and images
         * set earlier stay unless this update sets them.
         */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }

    /** A placed widget and a playing session on a song with {@code art} as its cover. */
    private TestPlayer place(Bitmap art) throws Exception {
        TestPlayer player = new TestPlayer(app, "Stand-in Song", art);
        // Set after TestPlayer is built, because its constructor resets this controller and the
        // registry.
        LyricsSessionSync.activeController = player.controller;
        ListenerRegistry.instance.songData = new SongInfo("Stand-in Song", "Stub Artist", art, 125400);
        host = shadowOf(AppWidgetManager.getInstance(app));
        // Full updates recreate the widget's views, so only the partial path in
        // HostAppWidgetManager keeps earlier state.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        widgetId = host.createWidget(LyricsWidgetProvider.class, 0x7f0c0080);
        return player;
    }

    /** Sends a widget broadcast as the app builds it: explicit, with one extra (none for null). */
    private void send(String action, String key, Object value) {
        // An extra is added only for a String, Boolean or Integer value; null or any other type
        // adds none, so the receiver finds the key missing.
        Intent intent = new Intent(app, LyricsWidgetProvider.class).setAction("android.appwidget.action." + action);
        if (value instanceof String) intent.putExtra(key, (String) value);
        if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        if (value instanceof Integer) intent.putExtra(key, (Integer) value);
        provider.onReceive(app, intent);
    }

    private String text(int id) {
        return ((TextView) host.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private Drawable drawable(int id) {
        return ((ImageView) host.getViewFor(widgetId).findViewById(id)).getDrawable();
    }

    private Bitmap bitmap(int id) {
        // Null when the ImageView has no drawable; any drawable other than a BitmapDrawable makes
        // the cast throw.
        return drawable(id) == null ? null : ((BitmapDrawable) drawable(id)).getBitmap();
    }

    /**
     * The drawable must be non-null; the shadow reports the resource id it was created from.
     */
    private int resource(int id) {
        return shadowOf(drawable(id)).getCreatedFromResId();
    }

    @Test
    public void widgetFollowsTheBroadcasts() throws Exception {
        Bitmap art = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        place(art);
        // A full update with title and artist goes first, so the later partial updates have a song
        // on the widget to keep.
        provider.onReceive(app, new Intent(app, LyricsWidgetProvider.class)
                .setAction("android.appwidget.action.APPWIDGET_UPDATE")
                .putExtra("widget_title_text", "Stand-in Song").putExtra("widget_artist_text", "Stub Artist"));

        send("APPWIDGET_UPDATE_LYRIC", "widget_lyric_text", "Paper boats on a quiet street");
        assertEquals("Paper boats on a quiet street", text(0x7f0901d2));
        send("APPWIDGET_UPDATE_PLAY_STATUS", "widget_is_playing", true);
        // Playing and paused each show a different drawable on the same button, compared by raw
        // id.
        assertEquals(0x7f0800e4, resource(0x7f09005b));
        send("APPWIDGET_UPDATE_PLAY_STATUS", "widget_is_playing", false);
        assertEquals(0x7f0800e5, resource(0x7f09005b));

        // The lyric and play-status updates keep the lyric, song, cover and buttons set before them.
        assertEquals("Paper boats on a quiet street", text(0x7f0901d2));
        assertEquals("Stand-in Song", text(0x7f0901d3));
        assertEquals("Stub Artist", text(0x7f0901cf));
        // Pixel (20, 20) of the 40×40 red cover checks that the art survived the partial updates.
        assertEquals(Color.RED, bitmap(0x7f0900d1).getPixel(20, 20));
        // Clicks the three buttons in order; each must send APPWIDGET_EVENT to the provider with
        // widget_event 0, 1 and 2, so the last three broadcasts are read oldest first.
        for (int button : new int[] {0x7f09005b, 0x7f09005c, 0x7f09005a}) host.getViewFor(widgetId).findViewById(button).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < 3; i++) {
            Intent click = sent.get(sent.size() - 3 + i);
            assertEquals("android.appwidget.action.APPWIDGET_EVENT", click.getAction());
            assertEquals(LyricsWidgetProvider.class.getName(), click.getComponent().getClassName());
            assertEquals(i, click.getIntExtra("widget_event", -1));
        }
    }

    @Test
    public void widgetEventsDriveTheTransportControls() throws Exception {
        TestPlayer player = place(null);
        ShadowTransportControls controls = Shadow.extract(player.controller.getTransportControls());
        // With no widget_event extra no transport action runs and the last action stays 0; event 0
        // pauses while the controller reports playing and plays once its state is set to paused.
        send("APPWIDGET_EVENT", "widget_event", null);
        assertEquals(0, controls.getLastPerformedAction());
        send("APPWIDGET_EVENT", "widget_event", 0);
        assertEquals(PlaybackState.ACTION_PAUSE, controls.getLastPerformedAction());
        player.setState(PlaybackState.STATE_PAUSED, 0);
        send("APPWIDGET_EVENT", "widget_event", 0);
        assertEquals(PlaybackState.ACTION_PLAY, controls.getLastPerformedAction());
        send("APPWIDGET_EVENT", "widget_event", 1);
        assertEquals(PlaybackState.ACTION_SKIP_TO_PREVIOUS, controls.getLastPerformedAction());
        send("APPWIDGET_EVENT", "widget_event", 2);
        assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, controls.getLastPerformedAction());
    }

    @Test
    public void playStatusDefaultAndSongWithoutCover() throws Exception {
        place(null);
        send("APPWIDGET_UPDATE_PLAY_STATUS", "widget_is_playing", true);
        // A play-status update without the flag shows the paused drawable, so a missing flag
        // counts as not playing.
        send("APPWIDGET_UPDATE_PLAY_STATUS", "widget_is_playing", null);
        assertEquals(0x7f0800e5, resource(0x7f09005b));

        // After a full update and one second of looper time the playing drawable is back while the
        // session still reports playing, and with no cover both images stay empty.
        send("APPWIDGET_UPDATE", "widget_title_text", "Stand-in Song");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0x7f0800e4, resource(0x7f09005b));
        assertNull(bitmap(0x7f0900d1));
        assertNull(bitmap(0x7f0900d2));
    }
}
