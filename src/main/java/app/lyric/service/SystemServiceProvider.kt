/*
 * Lazily produces an object chosen by kind from target. Kind 0 yields the notification manager of
 * the listener service behind a NotificationFactory, 1 builds a LyricsSessionSync for the
 * application, and 2 yields the media session manager of that sync's app. Any other kind yields
 * nothing. Nothing is cached here, so each call resolves again.
 */
package app.lyric.service

import android.app.NotificationManager
import android.content.Context
import android.media.session.MediaSessionManager
import app.lyrics.session.LyricsSessionSync
import app.notification.NotificationFactory
import com.taldalio.lyricsstub.MainApplication
import com.taldalio.lyricsstub.service.MikuNotificationListenerService

/**
 * Lazily resolves the object selected by [kind]: the notification manager, the session helper or
 * the media session manager.
 */
class SystemServiceProvider(val kind: Int, val target: Any) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // Two casts run before the lookup, so a target that is not a NotificationFactory whose
        // service is the listener service throws ClassCastException.
        0 -> ((target as NotificationFactory).service as MikuNotificationListenerService).getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        1 -> LyricsSessionSync(target as MainApplication)
        2 -> (target as LyricsSessionSync).app.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
        else -> null
    }
}
