/*
 * The launcher activity: a pager with the player, settings and about pages, switched by the
 * bottom navigation through a NavigationListener.
 */
package com.taldalio.lyricsstub;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.lyrics.settings.AboutFragment;
import app.lyrics.settings.PlayerFragment;
import app.lyrics.settings.SettingsFragment;
import app.main.NavigationListener;

public final class MainActivity extends AppCompatActivity {
    /**
     * Stays null until onCreate fills it. It is left public so that navigation code outside the
     * class can switch pages through it.
     */
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        viewPager = findViewById(R.id.viewPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed and its
        // neighbours stay started. With the pager's default offscreen limit of one, a page two
        // positions away loses its view, as PagesTest checks for the player page.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                // getItem is asked only for a position that has no fragment yet. Position 2, and
                // any higher position, gives the about page.
                switch (position) {
                    case 0:
                        return new PlayerFragment();
                    case 1:
                        return new SettingsFragment();
                    default:
                        return new AboutFragment();
                }
            }
        });
        BottomNavigationView navigation = findViewById(R.id.bottom_nav);
        navigation.setOnItemSelectedListener(new NavigationListener(this));
    }
}
