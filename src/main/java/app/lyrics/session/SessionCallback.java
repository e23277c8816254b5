/*
 * Turns media session callbacks into updates of the lyric state held in the source's
 * ListenerRegistry, then passes each event to every registered LyricsListener and broadcasts
 * widget updates to LyricsWidgetProvider. A metadata change resets the line indices and sets
 * updatePending so LyricsTicker finds the current line again. Playback changes cancel the
 * session's timers and, on play, call startPolling. Session destruction clears the song and both
 * lyric lists. All of this state is shared with LyricsTicker, which reads the same fields on each
 * tick.
 */
package app.lyrics.session;

import app.lyric.service.ListenerRegistry;
import app.lyric.service.LyricsListener;
import app.lyric.service.LyricsSource;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import com.taldalio.lyricsstub.receiver.LyricsWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SessionCallback extends MediaController.Callback
{
    public final LyricsSessionSync   session;
    public final LyricsSource        source;

    public SessionCallback(
            LyricsSessionSync session, LyricsSource source) {
        super();
        this.session = session;
        this.source = source;
    }

    @Override
    public final void onMetadataChanged(MediaMetadata metadata) {
        // The metadata argument is not used; the song is read from the static active controller,
        // so a null controller or null metadata gives a null SongInfo.
        MediaController controller = LyricsSessionSync.activeController;
        MediaMetadata meta = null;
        if (controller != null) {
            meta = controller.getMetadata();
        }

        SongInfo info = null;
        if (meta != null) {
            String title = meta.getString("android.media.metadata.TITLE");
            String artist = meta.getString("android.media.metadata.ARTIST");
            Bitmap album = meta.getBitmap("android.media.metadata.ALBUM_ART");
            info = new SongInfo(
                    title, artist, album, meta.getLong("android.media.metadata.DURATION"));
        }
        // Every metadata event resets the position and puts the indices back at the first line
        // (current 0, next 1) with updatePending set, even when the song is unchanged, so the next
        // tick searches the timestamps again.
        this.session.playbackPosition = 0L;
        ListenerRegistry listenerRegistry = this.source.registry;
        listenerRegistry.currentIndex = 0;
        listenerRegistry.nextIndex = 1;
        listenerRegistry.updatePending = true;
        HashMap listeners = listenerRegistry.listeners;
        if (info != null) {
            // Because equals compares only title and artist, a change in album art or duration
            // alone neither notifies listeners nor refreshes the widget.
            if (!info.equals(listenerRegistry.songData)) {
                listenerRegistry.songData = info;
                ListenerRegistry.onCurrentSongChanged(listenerRegistry);
                for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                    LyricsListener lyricsListener = (LyricsListener) entry.getValue();
                    lyricsListener.onSongChanged(info);
                }
                Context context = this.source.widgetContext;
                // The widget receives title and artist as extras on an explicit broadcast to
                // LyricsWidgetProvider.
                Intent intent = new Intent(context, LyricsWidgetProvider.class);
                intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                intent.putExtra("widget_title_text", info.title);
                intent.putExtra("widget_artist_text", info.artist);
                context.sendBroadcast(intent);
            }
        } else {
            // With no metadata, listeners get onSongChanged(null) and songData forgets the previous
            // song.
            listenerRegistry.songData = null;
            for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                ((LyricsListener) entry.getValue()).onSongChanged(null);
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackState state) {
        if (state != null) {
            state.getState();
            state.getPosition();

            Context context = this.source.widgetContext;
            ListenerRegistry listenerRegistry = this.source.registry;
            Intent intent;
            // These are the PlaybackState constants 1 stopped, 2 paused, 3 playing, 4
            // fast-forwarding and 5 rewinding. Stopped and paused both report not playing to the
            // widget.
            switch (state.getState()) {
                case 1:
                    HashMap listeners3 = listenerRegistry.listeners;

                    for (Map.Entry entry : (Set<Map.Entry>) listeners3.entrySet()) {
                        ((LyricsListener) entry.getValue()).onStopped();
                    }
                    intent = new Intent(context, LyricsWidgetProvider.class);
                    intent.setAction("android.appwidget.action.APPWIDGET_UPDATE_PLAY_STATUS");
                    intent.putExtra("widget_is_playing", false);
                    context.sendBroadcast(intent);
                    break;
                case 2:
                    HashMap listeners2 = listenerRegistry.listeners;

                    for (Map.Entry entry : (Set<Map.Entry>) listeners2.entrySet()) {
                        ((LyricsListener) entry.getValue()).onPaused();
                    }
                    intent = new Intent(context, LyricsWidgetProvider.class);
                    intent.setAction("android.appwidget.action.APPWIDGET_UPDATE_PLAY_STATUS");
                    intent.putExtra("widget_is_playing", false);
                    context.sendBroadcast(intent);
                    break;
                case 3:
                    HashMap listeners = listenerRegistry.listeners;

                    for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                        ((LyricsListener) entry.getValue()).onPlaying();
                    }
                    intent = new Intent(context, LyricsWidgetProvider.class);
                    intent.setAction("android.appwidget.action.APPWIDGET_UPDATE_PLAY_STATUS");
                    intent.putExtra("widget_is_playing", true);
                    context.sendBroadcast(intent);
                    break;
                // Fast-forward and rewind only set updatePending, so the ticker repeats its
                // timestamp search once the position moves; no listener or widget call is made.
                case 4:
                case 5:
                    listenerRegistry.updatePending = true;
                    break;
            }

            // This second switch handles timers. cancelTimers runs first in every handled state,
            // including playing, before startPolling starts polling again. Fast-forward and rewind
            // leave the timers as they are.
            switch (state.getState()) {
                case 1: {
                    LyricsSessionSync.cancelTimers(this.session);
                    break;
                }
                case 2: {
                    LyricsSessionSync.cancelTimers(this.session);
                    // Paused keeps the reported position; stopped leaves playbackPosition
                    // unchanged.
                    this.session.playbackPosition = state.getPosition();
                    break;
                }
                case 3: {
                    LyricsSessionSync.cancelTimers(this.session);
                    this.session.startPolling();
                    this.session.playbackPosition = state.getPosition();
                    break;
                }
            }
        }
    }

    @Override
    public final void onSessionDestroyed() {
        // Destruction forgets the song, resets the indices, empties both lyric lists in place (a
        // null list is skipped) and tells listeners there is no song. No widget broadcast is sent
        // here.
        ListenerRegistry listenerRegistry = this.source.registry;
        listenerRegistry.songData = null;
        listenerRegistry.currentIndex = 0;
        listenerRegistry.nextIndex = 1;
        listenerRegistry.updatePending = true;
        ArrayList timestamps = listenerRegistry.timestamps;

        if (timestamps != null) {
            timestamps.clear();
        }
        ArrayList lyricLines = listenerRegistry.lyricLines;

        if (lyricLines != null) {
            lyricLines.clear();
        }
        HashMap listeners = listenerRegistry.listeners;
        for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
            ((LyricsListener) entry.getValue()).onSongChanged(null);
        }
    }
}
