/*
 * Robolectric tests of the lyric rules: LRC parsing, the lyric-type preference, the song id
 * lookup, LyricsTicker's line stepping and SessionCallback's metadata handling. A recording
 * LyricsListener puts each line and each song it is told of into lists owned by the test object,
 * so the asserts read exactly what the code announced. setUp registers that recorder under id 1 in
 * ListenerRegistry.instance, while the metadata test uses a registry of its own and the parse test
 * uses an unregistered one.
 */
package app.lyric

import android.content.Intent
import android.media.session.PlaybackState
import app.lyric.service.ListenerRegistry
import app.lyric.service.LrcParseCoroutine
import app.lyric.service.LyricsListener
import app.lyric.service.LyricsSource
import app.lyrics.session.LyricsSessionSync
import app.lyrics.session.LyricsTicker
import app.lyrics.session.SessionCallback
import app.lyrics.session.SongInfo
import app.util.AppContext
import com.taldalio.lyricsstub.MainApplication
import com.taldalio.lyricsstub.TestPlayer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LyricRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var player: TestPlayer
    private val lines = mutableListOf<String>()
    private val songs = mutableListOf<SongInfo?>()

    private val recorder = object : LyricsListener {
        override fun onSongChanged(song: SongInfo?) { songs.add(song) }
        override fun onProgressChanged(position: Long, duration: Long) {}
        override fun onMessage(message: String) { lines.add(message) }
        override fun onPlaying() {}
        override fun onPaused() {}
        override fun onStopped() {}
        override fun onConnectionError() { lines.add("no lyrics") }
        override fun onIdle() {}
        override fun onDisconnectionError() {}
    }

    @Before
    fun setUp() {
        player = TestPlayer(app, "Stand-in Song", null)
        ListenerRegistry.instance.register(1, recorder)
    }

    /**
     * Every song built here has duration 1, and the metadata test shows that the duration takes no
     * part in equality.
     */
    private fun song(title: String) = SongInfo(title, "Stub Artist", null, 1)

    /**
     * commit writes synchronously, so the next fetchLyric already sees the new type.
     */
    private fun lyricType(type: String) =
        AppContext.getPreferences().edit().putString(app.getString(0x7f110041), type).commit()

    @Test
    fun lrcParsingSkipsTagsSortsStampsAndKeepsTheTextAfterTheLastBracket() = runBlocking {
        val reg = ListenerRegistry()
        // Invoked directly inside runBlocking instead of being launched on the IO dispatcher, so
        // both lists are complete when the asserts run.
        LrcParseCoroutine(LyricProviderAdapter(song("Stamp Test")), reg)()
        assertEquals(listOf(1000L, 2000L, 3000L, 5000L), reg.timestamps)
        // The two lists pair by index after sorting: "Twice said" stands at both 1000 and 5000, so
        // one text may appear at more than one stamp.
        assertEquals(listOf("Twice said", "Second try", "Middle", "Twice said"), reg.lyricLines)
    }

    @Test
    fun lyricTypeTakesCjkTextOrFallsBackToTheOriginal() = runBlocking {
        lyricType("1")
        assertTrue(LyricProviderAdapter(song("Stand-in Song")).fetchLyric()!!.startsWith("[00:00.50]你好"))
        assertTrue(LyricProviderAdapter(song("Plain Tune")).fetchLyric()!!.startsWith("[00:00.50]One step"))
        lyricType("2")
        assertTrue(LyricProviderAdapter(song("Plain Tune")).fetchLyric()!!.startsWith("[00:00.50]一步"))
    }

    @Test
    fun searchWithoutASongGivesMinusOne() = runBlocking {
        assertEquals("id=-1", LyricProviderAdapter(song("")).fetchSongId())
        assertEquals("id=-1", LyricProviderAdapter(song("No Such Song")).fetchSongId())
    }

    @Test
    fun tickerSearchesAfterASeekThenAdvancesOneLineATick() {
        val reg = ListenerRegistry.instance
        reg.songData = song("Stand-in Song")
        reg.timestamps.addAll(listOf(500L, 1500L, 2500L, 3500L, 4500L))
        reg.lyricLines.addAll(listOf("a", "b", "c", "d", "e"))
        val sync = LyricsSessionSync(MainApplication.instance)
        sync.lyricsSource = LyricsSource(reg, app)
        LyricsSessionSync.activeController = player.controller
        // The first tick searches the stamps, and since 2500 ≤ 2600 < 3500 it picks index 2, "c".
        player.setState(PlaybackState.STATE_PLAYING, 2600)
        LyricsTicker(sync).run()
        player.setState(PlaybackState.STATE_PLAYING, 4600)
        // At 4600 both 3500 and 4500 have passed, yet one tick moves just one line, to "d", which
        // leaves currentIndex at 3.
        LyricsTicker(sync).run()
        assertEquals(listOf("c", "d"), lines)
        assertEquals(3, reg.currentIndex)
    }

    @Test
    fun metadataForTheSameTitleAndArtistNotifiesAgainOnlyAfterNoSong() {
        // A registry of its own: the song's return fetches lyrics in the background
        val reg = ListenerRegistry().apply { register(1, recorder) }
        reg.songData = song("Stand-in Song")
        reg.currentIndex = 3
        LyricsSessionSync.activeController = player.controller
        val callback = SessionCallback(LyricsSessionSync(MainApplication.instance), LyricsSource(reg, app))
        // The controller reports the same title and artist as songData, so no onSongChanged comes.
        // The line indices are still reset, and no widget update is broadcast.
        callback.onMetadataChanged(null)
        assertEquals(listOf<SongInfo?>(), songs)
        assertEquals(0, reg.currentIndex)
        assertTrue(reg.updatePending)
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == "android.appwidget.action.APPWIDGET_UPDATE" })
        // Songs with equal title and artist but durations 1 and 125400 still match in a HashSet,
        // so equals and hashCode leave the duration out.
        assertTrue(hashSetOf(song("Stand-in Song")).contains(SongInfo("Stand-in Song", "Stub Artist", null, 125400)))

        shadowOf(player.controller).setMetadata(null)
        // With the metadata cleared, the song becomes null and that is announced. The next call
        // then announces the restored title again.
        callback.onMetadataChanged(null)
        player.setSong("Stand-in Song", null)
        callback.onMetadataChanged(null)
        assertEquals(listOf(null, "Stand-in Song"), songs.map { it?.title })
        assertEquals("Stand-in Song", reg.songData?.title)
    }
}
