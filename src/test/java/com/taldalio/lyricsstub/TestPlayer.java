/*
 * Prepares a player for one test. The first instance starts the lyrics API server, keeps it in a
 * static field and publishes its base URL as a system property. Each instance then resets the
 * shared ListenerRegistry, LyricsSessionSync's controller and the preferences before creating a
 * MediaSession whose controller is added to the shadow MediaSessionManager. setSong and setState
 * only change what the controller reports; no controller callback fires, so tests invoke those
 * themselves when they need one.
 */
package com.taldalio.lyricsstub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;

import java.util.Collections;

import app.lyric.service.ListenerRegistry;
import app.lyrics.session.LyricsSessionSync;
import app.util.AppContext;
import lyricsapi.LyricsApiServer;

/** Test helper: the stand-in server, a player session on a song, and the shared state reset. */
public final class TestPlayer {
    /**
     * Shared by every TestPlayer in this class loader; started once and not stopped here.
     */
    private static LyricsApiServer server;

    public final MediaSession session;
    public final MediaController controller;

    public TestPlayer(Context context, String title, Bitmap art) throws Exception {
        if (server == null) {
            server = LyricsApiServer.start();
            System.setProperty("lyricsstub.baseUrl", server.baseUrl());
        }
        ListenerRegistry registry = ListenerRegistry.instance;
        registry.listeners.clear();
        registry.songData = null;
        registry.timestamps.clear();
        registry.lyricLines.clear();
        LyricsSessionSync.activeController = null;
        // Preferences are cleared and the app's own package is put in the blacklist set; commit
        // writes synchronously, so both are in place before the constructor goes on.
        AppContext.getPreferences().edit().clear()
                .putStringSet(context.getString(R.string.blacklist_key), Collections.singleton(context.getPackageName()))
                .commit();
        session = new MediaSession(context, "player");
        controller = session.getController();
        setSong(title, art);
        // The session already reports playing at position 0 before its controller is added to the
        // session manager.
        setState(PlaybackState.STATE_PLAYING, 0);
        shadowOf(context.getSystemService(MediaSessionManager.class)).addController(controller);
    }

    /**
     * Replaces the controller's metadata with the title, a fixed artist, a duration of 125400 ms
     * (2:05.4) and the given art, which may be null.
     */
    public void setSong(String title, Bitmap art) {
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Stub Artist")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 125400)
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art)
                .build());
    }

    /**
     * Uses playback speed 1 and returns the state so callers can pass the same object to
     * executeOnPlaybackStateChanged.
     */
    public PlaybackState setState(int state, long position) {
        PlaybackState playbackState = new PlaybackState.Builder().setState(state, position, 1f).build();
        shadowOf(controller).setPlaybackState(playbackState);
        return playbackState;
    }
}
