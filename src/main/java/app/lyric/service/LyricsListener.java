/*
 * Receives the lyric state's events: the song, the playback progress, each lyric line, the play
 * state and whether lyrics could be loaded.
 */
package app.lyric.service;

import app.lyrics.session.SongInfo;

public interface LyricsListener {
    void onSongChanged(SongInfo song);

    void onProgressChanged(long position, long duration);

    void onMessage(String message);

    void onPlaying();

    void onPaused();

    void onStopped();

    /** No lyrics could be had for the song. */
    void onConnectionError();

    /** The song's lyrics are loaded. */
    void onIdle();

    void onDisconnectionError();
}
