/*
 * Acts as one adapter for many unrelated callback roles: the kind number picks the role, and
 * target holds the object that role works on. Each override casts target to the type its role
 * expects, so calling a method meant for another role fails with a ClassCastException. The
 * secondary constructors pair each kind with a matching target, and kinds 3, 6 and 26 build their
 * own target. The lyric methods parse a JSON response: they choose an original, translated or
 * romanized lyric from a stored preference and fall back to the original lyric.
 */
package app.lyric

import K.S_2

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
import androidx.fragment.app.B_2
import androidx.fragment.app.T_2
import androidx.fragment.app.t_2
import androidx.lifecycle.G_2
import androidx.lifecycle.L_2
import androidx.lifecycle.N_2
import androidx.profileinstaller.ProfileInstallReceiver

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

import k.E_2
import k.x_2

import l.C0_2
import l.S0_2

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
    k.k_2,
    N_2,
    X.f_2,
    androidx.emoji2.text.g,
    G.c,
    C0_2,
    x_2,
    L.o_2,
    r0.a_2,
    K.k_2 {
    constructor(kind: Int) : this(kind, null) {
        when(kind){
            // Kind 3 stores a fresh plain object as target; this constructor does not keep the
            // main-looper Handler built next.
            3->{ target=Any(); Handler(Looper.getMainLooper(), I0.e_2(this)) }
            6->target=L.g(this)
            // Passing true orders entries by access, so iteration runs from least to most recently
            // used, with initial capacity 0 and load factor 0.75.
            26->target= LinkedHashMap<Any, Any>(0,0.75f,true)
        }
    }
    constructor(song: SongInfo) : this(8, song)
    constructor(initializers: Array<U.d_2>) : this(11, initializers)
    constructor(view: TextView) : this(10, Q.g(view))
    constructor(text: EditText) : this(9, B.i_2(text))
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
    private fun onMenuDismissed(menu: k.m_2) {}

    /**
     * For an E_2 menu, c(false) is called on the object from its A.k() first; menu and closeAll
     * then go to the presenter's e callback if one is set.
     */
    override fun b(menu: k.m_2, closeAll: Boolean) {
        (menu as? E_2)?.let { e -> e.A.k().c(false) }
        (this.target as l.l_2).e?.b(menu, closeAll)
    }
    override fun c(menu: k.m_2): Boolean {
        val presenter = this.target as l.l_2
        // The presenter's own c menu is refused. Any other menu must be an E_2: its B.a is
        // recorded in presenter.y, and the callback decides, giving false when there is none.
        if (menu === presenter.c) return false
        presenter.y = (menu as E_2).B.a
        val callback = presenter.e
        return callback?.c(menu) ?: false
    }
    /**
     * Kind 0 ignores this notification; other kinds forward it to the ActionMenuView's u listener.
     */
    override fun l(menu: k.m_2) { if(kind==0) return
        (this.target as ActionMenuView).u?.l(menu)
    }
    override fun m(menu: k.m_2, item: MenuItem): Boolean {
        // Kind 0: bottom navigation switches the main pager; an unknown item is reported as not handled
        if(kind==0){(target as BottomNavigationView).e?.let { callback -> val listener = callback as NavigationListener; val activity = listener.activity as MainActivity; return when (item.itemId) { 2131296549 -> { activity.viewPager.setCurrentItem(0); false } 2131296550 -> { activity.viewPager.setCurrentItem(1); false } 2131296541 -> { activity.viewPager.setCurrentItem(2); false } else -> true } }; return false}
        // Other kinds report the item handled when any provider in the S0_2 callback's list
        // returns true from p(). Checking stops at the first such provider, and a missing z
        // callback gives false.
        return (target as ActionMenuView).z?.let { callback -> (((callback as S0_2).a.G.c_2 as CopyOnWriteArrayList<B_2>).any { provider -> provider.a.p() }) } ?: false
    }
    /**
     * Cancels every pending post, then finds the popup entry that owns this menu. It schedules
     * k.e_2 200 ms later with the following entry. The menu is the post token, so n can cancel
     * just this menu's post.
     */
    override fun d(menu: k.m_2, item: k.o_2) {
        val popup = this.target as k.g
        val handler = popup.f
        handler.removeCallbacksAndMessages(null)
        val list = popup.h
        var index = -1
        for(i in list.indices) if(menu === (list[i] as k.f_2).b){ index=i; break }
        // A menu that no entry in h owns schedules nothing.
        if (index == -1) return
        val nextIndex = index + 1
        val next: k.f_2?
        if(nextIndex < list.size) next = list[nextIndex] as k.f_2 else next = null
        // With the menu at index 1 of three entries, next is entry 2; at index 2, next is null.
        popup.f.postAtTime(k.e_2(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200)
    }
    /**
     * Removes only callbacks posted with this menu as token, such as the delayed one from d.
     */
    override fun n(menu: k.m_2, item: k.o_2) {
        (target as k.g).f.removeCallbacksAndMessages(menu)
    }
    override fun e(
        view: View, insets: S_2): S_2 {
        val layout=target as CoordinatorLayout
        // New insets are stored only when they differ from layout.n, so equal insets skip
        // requestLayout.
        if(!Objects.equals(layout.n,insets)){
            layout.n=insets
            // o is true when d() is above zero, so 24 gives true and 0 gives false. The layout
            // skips drawing only when o is false and it has no background.
            layout.o=insets.d()>0
            layout.setWillNotDraw(!layout.o&&layout.background==null)
            val impl=insets.a
            if(!impl.j())for(index in 0 until layout.childCount) {val child=layout.getChildAt(index)
                if (child.fitsSystemWindows&&(child.layoutParams as x.d_2).a!=null&&impl.j()){
                    break}}
            layout.requestLayout()}
        // The insets are returned unchanged in every case.
        return insets
    }
    override fun f(callback: V0.c) {
        // The pool starts with no threads and holds at most one, which dies after 15 idle seconds.
        // The task receives the executor along with the callback so it can work with the pool
        // itself.
        val threadPoolExecutor = ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS,
            LinkedBlockingDeque(), androidx.emoji2.text.a_2("EmojiCompatInitializer")).apply { allowCoreThreadTimeOut(true) }
        threadPoolExecutor.execute(T0.a_2(this, callback, threadPoolExecutor, 1))
    }
    override fun g(v: View): Boolean {
        val behavior=target as SwipeDismissBehavior<*>
        // Only when behavior.r(v) allows it is the view moved one full width and made fully
        // transparent.
        if(behavior.r(v)){
            val isRtl=v.layoutDirection==1
            // Moves toward the start when d is 0 in RTL or d is 1 in LTR. A 300 px view in LTR
            // with d 0 moves by +300.
            val towardsStart=behavior.d==0&&isRtl||behavior.d==1&&!isRtl
            v.offsetLeftAndRight(if(towardsStart)-v.width else v.width)
            v.alpha=0.0f
            return true}
        return false
    }
    override fun i(
         code: Int,
         data: Serializable?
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
    override fun j() { (target as T_2).a() }
    override fun k() { Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED") }
    fun o(id: Int): L.f_2? {
        return null
    }
    fun p(id: Int): L.f_2? {
        return null
    }
    fun u() { (target as t_2).d.O() }
    fun x(
         viewId: Int,
         action: Int,
         arguments: Bundle?
    ): Boolean {
        return false
    }
    /**
     * Every initializer is scanned, and a match takes its model from G_2.b.e(extras), so a later
     * match overwrites an earlier one. No match throws IllegalArgumentException naming the class.
     */
    override fun h(modelClass: Class<*>, extras: U.c): L_2 {
        return this.target.let {target->
            var result:L_2?=null
            for (initializer in target as Array<U.d_2>){
                if(initializer.a==modelClass){
                    result=G_2.b.e(extras) as L_2
                }
            }
            result?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}") }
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
                val key = context.getString(2131820609)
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
        val request = GlobalScope.async<Any?> { null }
        if (request.await() == null) return null
        if (request.await() !is JSONObject) return null
        return request.await() as JSONObject
    }

    /**
     * Preference value "0" selects the first host; anything else, including the default "1",
     * selects the mirror.
     */
    val baseUrl: String get() {
        val key = AppContext.getContext().getString(2131820614)
        return AppContext.getPreference(key, "1").let { value ->
            val source = if (value == "0") "0" else "1"
            if(source == "0")"https://lyrics-api.example" else"https://lyrics-api-mirror.example"
        }
    }

    val realIpHeader: String get() {
        val key = AppContext.getContext().getString(2131820614)
        // Reads the same preference as baseUrl, so the header text appears exactly when the mirror
        // host is chosen and is empty otherwise.
        val source = if (AppContext.getPreference(key, "1") == "0") "0" else "1"
        return if (source == "1")
            "realIP=192.168.1.1"
        else
            ""
    }
}
