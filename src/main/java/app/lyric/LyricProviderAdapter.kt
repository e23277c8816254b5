/*
 * Acts as one adapter for many unrelated callback roles: the kind number picks the role, and
 * target holds the object that role works on. Each override casts target to the type its role
 * expects, so calling a method meant for another role fails with a ClassCastException. The
 * secondary constructors pair each kind with a matching target, and kinds 3, 6 and 26 build their
 * own target. The lyric methods parse a JSON response: they choose an original, translated or
 * romanized lyric from a stored preference and fall back to the original lyric.
 */
package app.lyric

import com.taldalio.lyricsstub.R

import androidx.appcompat.view.menu.MenuBuilder

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.SubMenuBuilder
import androidx.appcompat.view.menu.BaseMenuPresenter
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller

import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.taldalio.lyricsstub.MainActivity

import java.io.Serializable
import java.util.LinkedHashMap
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import app.lyric.provider.MusicInfoQuery

import androidx.appcompat.widget.MenuItemHoverListener
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.json.JSONException
import org.json.JSONObject

import app.lyrics.session.SongInfo
import app.main.NavigationListener
import app.util.AppContext

/**
 * kind is fixed at construction while target stays writable; only the constructor taking kind
 * alone fills in a target itself.
 */
class LyricProviderAdapter(@JvmField val kind: Int, @JvmField var target: Any?) :
    MenuBuilder.Callback,
    MenuItemHoverListener,
    MenuPresenter.Callback,
    ProfileInstaller.DiagnosticsCallback {
    constructor(kind: Int) : this(kind, null) {
        when(kind){
            // Kind 3 stores a fresh plain object as target; this constructor does not keep the
            // main-looper Handler built next.
            3->{ target=Any(); Handler(Looper.getMainLooper()) }
            6->target=accessibility.NodeProviderWrapper(this)
            // Passing true orders entries by access, so iteration runs from least to most recently
            // used, with initial capacity 0 and load factor 0.75.
            26->target= LinkedHashMap<Any, Any>(0,0.75f,true)
        }
    }
    constructor(song: SongInfo) : this(8, song)
    constructor(context: Context) : this(14, context.applicationContext)
    companion object {
        @JvmStatic
        fun createCollectionItem(isSelected: Boolean, rowIndex: Int, rowSpan: Int, columnIndex: Int, columnSpan: Int): LyricProviderAdapter {
            // Wraps an accessibility collection-item record as a kind 5 adapter; the heading flag
            // is always false and isSelected is passed through.
            return LyricProviderAdapter(5, AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, isSelected))
        }
        @JvmField var instance: LyricProviderAdapter? = null
    }
    private fun onMenuDismissed(menu: MenuBuilder) {}

    /**
     * For a submenu, its root menu is closed first; menu and closeAll then go to the presenter's
     * callback if one is set.
     */
    override fun onCloseMenu(menu: MenuBuilder, closeAll: Boolean) {
        (menu as? SubMenuBuilder)?.let { e -> e.rootMenu.close(false) }
        (this.target as BaseMenuPresenter).callback?.onCloseMenu(menu, closeAll)
    }
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val presenter = this.target as BaseMenuPresenter
        // The callback decides, giving false when there is none.
        val callback = presenter.callback
        return callback?.onOpenSubMenu(menu) ?: false
    }
    /**
     * Kind 0 ignores this notification.
     */
    override fun onMenuModeChange(menu: MenuBuilder) { if(kind==0) return
    }
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        // Kind 0: bottom navigation switches the main pager; an unknown item is reported as not handled
        if(kind==0){target?.let { callback -> val listener = callback as NavigationListener; val activity = listener.activity as MainActivity; return when (item.itemId) { R.id.nav_player -> { activity.viewPager.setCurrentItem(0); false } R.id.nav_settings -> { activity.viewPager.setCurrentItem(1); false } R.id.nav_about -> { activity.viewPager.setCurrentItem(2); false } else -> true } }; return false}
        return false
    }
    /**
     * Cancels every pending post, then finds the popup entry that owns this menu. It schedules
     * HoverCloseTask 200 ms later with the next entry. The menu is the post token, so exit can cancel
     * just this menu's post.
     */
    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItem) {
        val popup = this.target as cascading.CascadingMenuPopup
        val handler = popup.subMenuHoverHandler
        handler.removeCallbacksAndMessages(null)
        val list = popup.showingMenus
        var index = -1
        for(i in list.indices) if(menu === (list[i] as cascading.CascadingMenuInfo).menu){ index=i; break }
        // A menu that no entry in showingMenus owns schedules nothing.
        if (index == -1) return
        val nextIndex = index + 1
        val next: cascading.CascadingMenuInfo?
        if(nextIndex < list.size) next = list[nextIndex] as cascading.CascadingMenuInfo else next = null
        // With the menu at index 1 of three entries, next is entry 2; at index 2, next is null.
        popup.subMenuHoverHandler.postAtTime(cascading.HoverCloseTask(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200)
    }
    /**
     * Removes only callbacks posted with this menu as token, such as the delayed one above.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        (target as cascading.CascadingMenuPopup).subMenuHoverHandler.removeCallbacksAndMessages(menu)
    }
    override fun onResultReceived(
         code: Int,
         data: Any?
    ) {
        // Codes not listed, such as 9, map to an empty name.
        val resultCodeAsString =
            when (code) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
        // Codes 6 to 8 are logged as errors with data cast to a Throwable; all others go to the
        // debug log. The receiver's result code is set afterward either way.
        if (code == 6
            || code == 7
            || code  == 8
        ) {
            Log.e(
                "ProfileInstaller", resultCodeAsString,
                data as Throwable?
            );
        } else { Log.d("ProfileInstaller", resultCodeAsString) }
        (target as ProfileInstallReceiver).setResultCode(code)
    }
    override fun onDiagnosticReceived(code: Int, data: Any?) { Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED") }
    fun createAccessibilityNodeInfo(id: Int): AccessibilityNodeInfoCompat? {
        return null
    }
    fun findFocus(id: Int): AccessibilityNodeInfoCompat? {
        return null
    }
    fun performAction(
         viewId: Int,
         action: Int,
         arguments: Bundle?
    ): Boolean {
        return false
    }
    /**
     * A null response or a code other than 200 gives null. Preference "1" selects tlyric, "2"
     * selects romalrc, and anything else, including the default "0", selects lrc.
     */
    suspend fun fetchLyric(): String? {
        val response = this.requestJson(1)
        return response?.let { json ->
            try {
                if (json.getInt("code") != 200) return null
                val context = AppContext.getContext()
                val key = context.getString(R.string.lyric_type_key)
                val value = AppContext.getPreference(key, "0")
                val lyricType = when(value) {
                    "1"-> "tlyric"
                    "2"->"romalrc"
                    else->"lrc"
                }
                // Translated or romanized lyrics are used only if they contain CJK text
                if(lyricType!="lrc") try {
                    val lyric=json.getJSONObject(lyricType).getString("lyric")
                    if(lyric!=null&&lyric.isNotBlank()){
                        // The range spans the common CJK ideographs; one such character anywhere
                        // in the lyric is enough.
                        val pattern=Pattern.compile( "[\u4e00-\u9fa5]",)
                        val matcher=pattern.matcher(lyric)
                        if(matcher.find())return lyric}
                    Log.e("NcmLyricProvider", "Match failed, fallback to origin")
                }catch (e: JSONException){ Log.e("NcmLyricProvider","Fallback to origin") }
                // Reached when lrc was chosen, or when the alternative was missing, blank or
                // unmatched. A missing lrc goes to the outer catch and yields null.
                return json.getJSONObject("lrc")
                    .getString("lyric")
            } catch (e: JSONException) {
                e.printStackTrace()
                Log.e("NcmLyricProvider", e.message.toString())
                null
            }
        };
    }

    /**
     * The id comes from result.songs[0].id only when the code is 200. Any JSON error or other code
     * leaves -1, giving "id=-1". A null response gives "id=null".
     */
    suspend fun fetchSongId(): String = this.requestJson(0)?.let { json ->
        var songId = -1L
        try {
            if (json.getInt("code") == 200) songId = json.getJSONObject("result").getJSONArray("songs").getJSONObject(0).getLong("id")
        } catch (e: JSONException) {
            e.printStackTrace()
            Log.e("NcmLyricProvider", e.message.toString())
        }
        songId
    }.let{ "id=$it"}

    suspend fun requestJson(kind: Int): JSONObject? {
        val request = GlobalScope.async<Any?> { MusicInfoQuery(kind, this@LyricProviderAdapter).queryServerForMusicInfoByGet() }
        if (request.await() == null) return null
        if (request.await() !is JSONObject) return null
        return request.await() as JSONObject
    }

    /**
     * Preference value "0" selects the first host; anything else, including the default "1",
     * selects the mirror.
     */
    val baseUrl: String get() {
        val key = AppContext.getContext().getString(R.string.lyric_source_key)
        return AppContext.getPreference(key, "1").let { value ->
            val source = if (value == "0") "0" else "1"
            System.getProperty("lyricsstub.baseUrl") ?: if(source == "0")"https://lyrics-api.example" else"https://lyrics-api-mirror.example"
        }
    }

    val realIpHeader: String get() {
        val key = AppContext.getContext().getString(R.string.lyric_source_key)
        // Reads the same preference as baseUrl, so the header text appears exactly when the mirror
        // host is chosen and is empty otherwise.
        val source = if (AppContext.getPreference(key, "1") == "0") "0" else "1"
        return if (source == "1")
            "realIP=192.168.1.1"
        else
            ""
    }
}
