/*
 * Turns fetched LRC text into parallel timestamp and line lists on the shared registry, then tells
 * every registered listener whether lyrics arrived. The loading flag is cleared after the
 * listeners are notified.
 */
package app.lyric.service

import app.lyric.LyricProviderAdapter
import java.io.BufferedReader
import java.io.StringReader
import java.util.LinkedHashMap
import java.util.regex.Pattern

/** Fetches and LRC-parses lyrics, publishing parsed timestamps and lines back into the registry. */
class LrcParseCoroutine(val source: LyricProviderAdapter?, val state: ListenerRegistry) {
    suspend operator fun invoke() {
        val raw = source?.fetchLyric()
        if (raw != null) {
            // A repeated stamp replaces the text; the lines are read out in stamp order below, as
            // the ticker's search expects.
            val linked = LinkedHashMap<Long, String?>()
            // The greedy match keeps the text after the last closing bracket, so
            // "[00:01.00][00:05.00]Hi" gives "Hi" for both stamps.
            val timeRegex = Pattern.compile(".*](.*)")
            val reader = BufferedReader(StringReader(raw))
            var line = ""
            while (reader.readLine()?.also { line = it } != null) {
                val textMatcher = timeRegex.matcher(line)
                val lyricText = if (textMatcher.find(0)) textMatcher.group(1) else null
                for (group in Regex("\\[([^]]*)]").findAll(line)) {
                    val stamp = group.groups[1]?.value ?: ""
                    val parts = stamp.split(":")
                    // Each stamp must be minutes:seconds, so "01:02.5" gives (1*60 + 2.5) * 1000 =
                    // 62500 ms.
                    // Tags such as [ar:Artist] or [offset:+100] are skipped.
                    val minutes = parts[0].toIntOrNull() ?: continue
                    val seconds = parts.getOrNull(1)?.toFloatOrNull() ?: continue
                    val millis = ((minutes * 60 + seconds) * 1000).toLong()
                    linked[millis] = lyricText
                }
            }
            reader.close()
            for ((time, text) in linked.toSortedMap()) {
                state.timestamps?.add(time)
                state.lyricLines?.add(text)
            }
            for (listener in state.listeners.values) {
                listener.onIdle()
            }
        } else {
            for (listener in state.listeners.values) {
                listener.onConnectionError()
            }
        }
        state.isLoading = false
    }
}
