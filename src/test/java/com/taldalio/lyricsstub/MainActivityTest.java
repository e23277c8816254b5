/*
 * Launches MainActivity from the package's launcher intent and checks that choosing each
 * bottom-navigation item moves the view pager to its page: player 0, settings 1, about 2. It also
 * calls a fresh NavigationListener directly: an item id it does not handle returns false, while a
 * known item returns true.
 */
package com.taldalio.lyricsstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.NavigationListener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherIntentStartsActivityAndNavigationSwitchesPages() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.taldalio.lyricsstub");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_nav);

        nav.setSelectedItemId(R.id.nav_about);
        assertEquals(2, activity.viewPager.getCurrentItem());
        nav.setSelectedItemId(R.id.nav_settings);
        assertEquals(1, activity.viewPager.getCurrentItem());
        nav.setSelectedItemId(R.id.nav_player);
        assertEquals(0, activity.viewPager.getCurrentItem());

        // A menu item with id 42 added at runtime, which no navigation case matches.
        MenuItem unknown = nav.getMenu().add(0, 42, 0, "x");
        assertFalse(new NavigationListener(activity).onNavigationItemSelected(unknown));
        assertTrue(new NavigationListener(activity).onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about)));
    }
}
