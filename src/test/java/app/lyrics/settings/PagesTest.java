/*
 * Robolectric tests that run MainActivity and its three pages end to end against a TestPlayer
 * media session. open launches the activity through the package's launch intent, selects a bottom
 * navigation item and idles the main looper, and page picks the fragment of a given class from the
 * fragment manager. The player test follows the song display, the transport buttons, the progress
 * callback and the delayed artwork recheck. The settings test checks the app list, the restart and
 * the links to the other app, and the about test counts logo clicks.
 */
package app.lyrics.settings;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.session.ISessionController;
import android.media.session.PlaybackState;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.taldalio.lyricsstub.MainActivity;
import com.taldalio.lyricsstub.R;
import com.taldalio.lyricsstub.TestPlayer;
import com.taldalio.lyricsstub.service.RemoteLyricService;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.lyric.service.ListenerRegistry;
import app.lyric.service.LyricsListener;
import app.lyrics.session.LyricsSessionSync;
import app.lyrics.session.SongInfo;
import app.util.AppContext;
import databinding.PlayerBinding;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Bitmap art = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private TestPlayer player;

    @Before
    public void setUp() throws Exception {
        // Every test starts with a player that reports this title and the art bitmap.
        player = new TestPlayer(app, "Stand-in Song", art);
    }

    private MainActivity open(int item) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(item);
        // Idling runs the work posted by the page switch before the caller looks at the page.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        // get() throws when no fragment of that type has been created yet.
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private static Bitmap shown(ImageView view) {
        // A cleared artwork still has a BitmapDrawable, but with a null bitmap, and that null is
        // what this returns.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void playerPageShowsTheSongAndDrivesTheSession() throws Exception {
        // Mockito cannot mock TransportControls in the sandbox; the session binder behind them is mocked
        ISessionController controls = mock(ISessionController.class);
        // Transport controls call through this binder, so after the swap the mock sees each button
        // press.
        ReflectionHelpers.setField(player.controller, "mSessionBinder", controls);
        LyricsSessionSync.activeController = player.controller;
        MainActivity activity = open(R.id.nav_player);
        PlayerFragment page = page(activity, PlayerFragment.class);
        PlayerBinding b = page.binding;
        assertEquals("Stand-in Song", b.titleText.getText().toString());
        assertEquals("Stub Artist", b.artistText.getText().toString());
        // The 125400 ms from the player's metadata shows as 02:05.
        assertEquals("02:05", b.durationText.getText().toString());
        assertSame(art, shown(b.artworkView));
        // The same Bitmap object appears in the artwork view and as the window background, so no
        // copy is made on the way.
        assertSame(art, ((BitmapDrawable) shadowOf(activity.getWindow()).getBackgroundDrawable()).getBitmap());

        b.playPauseButton.performClick();
        verify(controls).pause(any());
        player.setState(PlaybackState.STATE_PAUSED, 0);
        // Once the state is paused, the same button sends play instead.
        b.playPauseButton.performClick();
        verify(controls).play(any());
        b.previousButton.performClick();
        verify(controls).previous(any());
        b.nextButton.performClick();
        verify(controls).next(any());

        // The page registers its listener under its own hashCode.
        LyricsListener callback = ListenerRegistry.instance.listeners.get(page.hashCode());
        callback.onProgressChanged(30000, 120000);
        assertEquals("00:30", b.positionText.getText().toString());
        assertEquals("02:00", b.durationText.getText().toString());
        // Progress is a percentage, so 30000 of 120000 ms gives 25.
        assertEquals(25, b.progressBar.getProgress());
        callback.onProgressChanged(5000, 0);
        // A zero duration gives progress 0.
        assertEquals(0, b.progressBar.getProgress());
        callback.onMessage("Paper boats on a quiet street");
        // Each lyric line reaches the player page as a Toast.
        assertEquals("Paper boats on a quiet street", ShadowToast.getTextOfLatestToast());

        callback.onSongChanged(new SongInfo("Stand-in Song", "Stub Artist", null, 125400));
        // A new song clears the artwork at once.
        assertNull(shown(b.artworkView));
        player.setSong("Stand-in Song", art);
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        // The artwork is read again only after a delay: at 999 ms it is still empty, and one more
        // millisecond shows the new bitmap.
        assertNull(shown(b.artworkView));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertSame(art, shown(b.artworkView));

        // Two pages away the player page's views go, and its callback with them.
        for (int item : new int[] {R.id.nav_settings, R.id.nav_about}) {
            ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(item);
            shadowOf(getMainLooper()).idle();
        }
        assertNull(page.getView());
        assertFalse(ListenerRegistry.instance.listeners.containsKey(page.hashCode()));
    }

    private void install(String name, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Packages exist here only through the shadow package manager, so the settings page lists
        // these entries together with the app itself.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Preference pref(SettingsFragment page, int key) {
        return page.findPreference(app.getString(key));
    }

    @Test
    public void settingsPageListsAppsRestartsAndOpensAudioForward() throws Exception {
        install("com.example.beta", "Beta", 0);
        install("com.example.alpha2", "Alpha", 0);
        install("com.example.alpha1", "Alpha", 0);
        install("com.example.system", "Aardvark", ApplicationInfo.FLAG_SYSTEM);
        AppContext.getPreferences().edit().putBoolean(app.getString(R.string.remote_service_key), true).commit();
        SettingsFragment page = page(open(R.id.nav_settings), SettingsFragment.class);
        assertEquals(14, page.getListView().getAdapter().getItemCount());

        MultiSelectListPreference apps = (MultiSelectListPreference) pref(page, R.string.blacklist_key);
        // The app list fills off the main thread, so the loop idles the looper every 20 ms for up
        // to 10 s until the preference becomes enabled.
        for (long end = System.nanoTime() + 10_000_000_000L; !apps.isEnabled() && System.nanoTime() < end; shadowOf(getMainLooper()).idle())
            Thread.sleep(20);
        assertTrue(apps.isEnabled());
        // Entries are sorted by label and the system app is left out. Both equal "Alpha" labels
        // are kept, alpha1 before alpha2, and the app itself is listed too.
        assertArrayEquals(new String[] {"Alpha", "Alpha", "Beta", "Lyrics Stub"}, apps.getEntries());
        assertArrayEquals(new String[] {"com.example.alpha1", "com.example.alpha2", "com.example.beta", app.getPackageName()}, apps.getEntryValues());

        Preference restart = pref(page, R.string.restart_service_key);
        SecurityManager saved = System.getSecurityManager();
        // The restart click asks for an exit. This manager turns that exit into a
        // SecurityException the test can catch, and it allows every other check.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException(); }
        });
        try {
            assertThrows(SecurityException.class, restart::performClick);
        } finally {
            // Restored in finally so that later tests run without it.
            System.setSecurityManager(saved);
        }
        // Before its exit, the restart started MainActivity in a new task and stopped
        // RemoteLyricService.
        Intent restarted = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restarted.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, restarted.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(RemoteLyricService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        assertFalse(pref(page, R.string.play_stop_key).isEnabled());
        assertTrue(pref(page, R.string.save_artwork_key).isEnabled());
        for (int key : new int[] {R.string.play_stop_key, R.string.start_service_key, R.string.save_artwork_key}) {
            Preference entry = pref(page, key);
            // Each of the three entries opens the same outside activity and reports the click as
            // handled.
            assertTrue(entry.getOnPreferenceClickListener().onPreferenceClick(entry));
            assertEquals(new ComponentName("com.taldalio.audioforward", "com.ame.audioforward.MainActivity"), shadowOf(app).getNextStartedActivity().getComponent());
        }
        // Without AudioForward installed, the click is not handled and the app goes on.
        shadowOf(app).checkActivities(true);
        Preference start = pref(page, R.string.start_service_key);
        assertFalse(start.getOnPreferenceClickListener().onPreferenceClick(start));
    }

    @Test
    public void aboutPageShowsVersionAndToastsItAfter39Clicks() {
        AboutFragment page = page(open(R.id.nav_about), AboutFragment.class);
        assertEquals("v1.6.1", page.binding.versionText.getText().toString());
        // After 38 clicks the count has not yet reached zero, so no Toast has appeared.
        for (int i = 0; i < 38; i++) page.binding.logoView.performClick();
        assertNull(ShadowToast.getLatestToast());
        page.binding.logoView.performClick();
        assertEquals("v1.6.1", ShadowToast.getTextOfLatestToast());
        // The 39th click shows the version as a Toast, and the count starts again from 39.
        assertEquals(39, page.limit);
    }
}
