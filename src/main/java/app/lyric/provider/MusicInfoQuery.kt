/*
 * Builds a GET URL for one of two lyrics-server requests and returns the parsed JSON body.
 * searchType 0 searches by the current song title, and 1 asks for lyrics using the provider's song
 * id. Both requests append the provider's real-IP header string as an extra query part. Any other
 * searchType yields no URL and a null result.
 */
package app.lyric.provider

import app.util.AppContext
import app.lyric.LyricProviderAdapter
import app.lyrics.session.SongInfo
import android.util.Log
import com.taldalio.lyricsstub.R
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Queries a lyrics server (search or lyric fetch) and returns the parsed JSON response. */
class MusicInfoQuery(val searchType: Int, val provider: LyricProviderAdapter) {
    private suspend fun buildUrl(): URL? = when (searchType) {
        0 -> {
            val base = provider.baseUrl
            val appContext = AppContext.getContext()
            val url = AppContext.buildPath(appContext.getString(R.string.BASE_PATH), "search")
            val queryPara = "keywords=${URLEncoder.encode((provider.target as SongInfo).title.toString(), "UTF-8")}&limit=1&type=1"
            val header = provider.realIpHeader
            URL("$base/$url?$queryPara&$header")
        }
        1 -> {
            val base = provider.baseUrl
            // The returned id string goes straight after the question mark, so it must already be
            // in key=value form.
            val url = provider.fetchSongId()
            val header = provider.realIpHeader
            URL("$base/lyric?$url&$header")
        }
        else -> null
    }

    suspend fun queryServerForMusicInfoByGet(): Any? {
        try {
            val url = buildUrl()
            (url?.openConnection() as HttpURLConnection?)?.let {
                it.requestMethod = "GET"
                it.connectTimeout = 10000
                it.readTimeout = 10000
                it.connect()
                val responseCode = it.responseCode
                // Only a 200 response is read, and any other code disconnects and falls through to
                // return null.
                if (responseCode == 200) {
                    val inputStream = it.inputStream
                    val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192)
                    val stringBuilder = StringBuilder()
                    var line: String?
                    while (reader.readLine().also { read -> line = read } != null) {
                        stringBuilder.append(line)
                    }
                    Log.d("BaseLyricProvider", stringBuilder.toString())
                    it.disconnect()
                    // A body that is not a JSON object makes this throw, which lands in the catch
                    // below.
                    return JSONObject(stringBuilder.toString())
                }
                it.disconnect()
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            // Errors never propagate. The trace is printed, the message is logged, and the Log.e
            // return value is handed back in place of a JSONObject, so callers must check the
            // result type.
            return Log.e("BaseLyricProvider", "queryServerForMusicInfoByGet: ${e.message}")
        }
    }

}
