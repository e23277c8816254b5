/*
 * The shared lyric state: the current song, its parsed timestamps and lines, the line indices that
 * LyricsTicker and SessionCallback move, and the listeners that are told about each change. A new
 * song resets the indices and lists and fetches its lyrics off the main thread.
 */
package app.lyric.service

import app.lyric.LyricProviderAdapter
import app.lyrics.session.SongInfo
import app.util.AppContext
import com.taldalio.lyricsstub.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ListenerRegistry {
    @JvmField val listeners = HashMap<Int, LyricsListener>()
    @JvmField var songData: SongInfo? = null
    @JvmField val timestamps = ArrayList<Long>()
    @JvmField val lyricLines = ArrayList<String?>()
    @JvmField var isLoading = false
    @JvmField var currentIndex = 0
    @JvmField var nextIndex = 1
    @JvmField var updatePending = true
    @JvmField var seeking = false
    @JvmField var shownIndex = -1
    @JvmField var suspended = false

    fun register(id: Int, listener: LyricsListener) {
        listeners[id] = listener
    }

    fun getStatusText(): String = AppContext.getContext().getString(
        when {
            songData == null -> R.string.status_no_song
            isLoading -> R.string.status_loading
            lyricLines.isEmpty() -> R.string.status_no_lyrics
            else -> R.string.status_ready
        }
    )

    companion object {
        @JvmField val instance = ListenerRegistry()

        @JvmStatic
        fun onCurrentSongChanged(reg: ListenerRegistry) {
            reg.currentIndex = 0
            reg.nextIndex = 1
            reg.shownIndex = -1
            reg.updatePending = true
            reg.timestamps.clear()
            reg.lyricLines.clear()
            reg.isLoading = true
            val song = reg.songData
            GlobalScope.launch(Dispatchers.IO) { LrcParseCoroutine(song?.let { LyricProviderAdapter(it) }, reg)() }
        }
    }
}
