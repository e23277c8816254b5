/*
 * The bottom navigation's selected-listener: LyricProviderAdapter kind 0 switches the pager of its
 * activity. The adapter answers like a menu callback, true for an item it did not handle, so the
 * answer is negated.
 */
package app.main

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import app.lyric.LyricProviderAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.taldalio.lyricsstub.MainActivity
import com.taldalio.lyricsstub.R

class NavigationListener(@JvmField val activity: MainActivity) : NavigationBarView.OnItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val menu = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.menu as MenuBuilder
        return !LyricProviderAdapter(0, this).onMenuItemSelected(menu, item)
    }
}
