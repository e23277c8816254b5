/*
 * Finds the first active media session, polls it on a timer whose period comes from preferences,
 * and sends that session's track metadata to a lyrics source's registry and listeners.
 * findActiveSession stores the controller in the companion field, and attachLyricsSource reads it
 * from there, so the session lookup has to run first. startPolling reuses any timer and task
 * already held. cancelTimers clears both, so the next startPolling builds fresh ones.
 */
package app.lyrics.session

import com.taldalio.lyricsstub.R

import android.content.ComponentName
import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import app.lyric.service.ListenerRegistry
import app.lyric.service.LyricsSource
import app.util.AppContext
import com.taldalio.lyricsstub.MainApplication
import com.taldalio.lyricsstub.service.MikuNotificationListenerService
import java.util.HashSet
import java.util.Timer

class LyricsSessionSync(val app: MainApplication) {

    companion object {
        /**
         * Shared by all instances through the companion; it is null whenever the last lookup found
         * no session.
         */
        @JvmField
        var activeController: MediaController? = null

        // Stops the polling timer and drops both the timer and its task.
        @JvmStatic
        fun cancelTimers(sync: LyricsSessionSync) {
            sync.pollTimer?.cancel()
            sync.pollTimer = null
            sync.pollTask?.cancel()
            sync.pollTask = null
        }
    }

    /**
     * Last known position from the session's playback state; it keeps its old value when the
     * controller or its state is missing.
     */
    @JvmField
    var playbackPosition: Long = 0
    var pollTimer: Timer? = null
    var pollTask: LyricsTicker? = null
    @JvmField
    var lyricsSource: LyricsSource? = null

    val sessionManager = lazy {
        app.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    }

    fun findActiveSession() {
        // The first entry of the returned list is treated as the active session, and an empty list
        // clears the shared controller.
        // The enabled notification listener is what lets this app list the sessions.
        val listener = ComponentName(app, MikuNotificationListenerService::class.java)
        val sessions = sessionManager.value.getActiveSessions(listener)
        if (sessions.isNotEmpty()) {
            activeController = sessions[0]
        } else {
            activeController = null
        }
    }

    fun startPolling() {
        // Both are created lazily and kept in fields, so cancelTimers must null them: a cancelled
        // Timer or TimerTask cannot be scheduled again.
        val timer = pollTimer ?: Timer().also { pollTimer = it }
        val task = pollTask ?: LyricsTicker(this).also { pollTask = it }
        val key = AppContext.getContext().getString(R.string.poll_period_key)
        // Falls back to 200 ms when preferences are unavailable or the key is unset. The same
        // value is both initial delay and period, so the first tick comes one period after the
        // call.
        val pollMs = AppContext.getPreferences()?.getInt(key, 200)?.toLong() ?: 200L
        timer.schedule(task, pollMs, pollMs)
    }

    // Publishes the track of the active session, if its package is watched, and listens to its callbacks.
    fun attachLyricsSource(source: LyricsSource) {
        val key = AppContext.getContext().getString(R.string.blacklist_key)
        val targets = AppContext.getPreferences()
            ?.getStringSet(key, HashSet()) as HashSet<String>
        // Only the watched package equal to the active controller's package publishes anything.
        // The method returns after the first match, so one call registers at most one callback.
        for (pkg in targets) {
            val controller = activeController ?: continue
            val packageName = controller.packageName ?: continue
            if (packageName != pkg) continue
            val meta = activeController?.metadata
            val info = meta?.let {
                SongInfo(
                    it.getString("android.media.metadata.TITLE"),
                    it.getString("android.media.metadata.ARTIST"),
                    it.getBitmap("android.media.metadata.ALBUM_ART"),
                    it.getLong("android.media.metadata.DURATION")
                )
            }
            val reg = source.registry
            // The song is stored before the registry and listeners are notified. Missing metadata
            // publishes null.
            reg.songData = info
            ListenerRegistry.onCurrentSongChanged(reg)
            for ((_, listener) in reg.listeners) {
                listener.onSongChanged(info)
            }
            playbackPosition = activeController?.playbackState?.position ?: playbackPosition
            activeController?.registerCallback(SessionCallback(this, source))
            return
        }
    }
}
