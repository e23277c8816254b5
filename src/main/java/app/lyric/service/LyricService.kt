/*
 * The coroutine scope of RemoteLyricService, in which each lyric line is handed on.
 */
package app.lyric.service

import com.taldalio.lyricsstub.service.RemoteLyricService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class LyricService(@JvmField val service: RemoteLyricService) : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
}
