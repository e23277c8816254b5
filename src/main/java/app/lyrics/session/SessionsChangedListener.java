/*
 * Whenever the set of active sessions changes, it finds the active session again and then
 * reattaches the same lyric source; the list argument is not used.
 */
package app.lyrics.session;

import app.lyric.service.LyricsSource;

import android.media.session.MediaSessionManager;

import java.util.List;

public final class SessionsChangedListener
        implements MediaSessionManager.OnActiveSessionsChangedListener
{
    public final LyricsSessionSync   session;
    public final LyricsSource        source;

    public SessionsChangedListener(
            LyricsSessionSync session, LyricsSource source) {
        super();
        this.session = session;
        this.source = source;
    }

    @Override
    public final void onActiveSessionsChanged(List list) {
        this.session.findActiveSession();

        this.session.attachLyricsSource(this.source);
    }
}
