/*
 * Robolectric tests of the pages' smaller rules: time formatting, the ordering of the app list,
 * the play/pause toggle and the error raised for a missing view. The toggle test swaps the binder
 * inside a real MediaSession's controller for a Mockito mock, so transport calls can be counted
 * without a player.
 */
package app.lyrics.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taldalio.lyricsstub.R;

import java.text.Collator;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.lyrics.session.LyricsSessionSync;

@RunWith(RobolectricTestRunner.class)
public class PageRulesTest {
    @Test
    public void formatTimeShowsWholeMinutesAndSeconds() {
        // Only whole seconds count. 125400 ms is 125 s, shown as 02:05, and 3700000 ms is 3700 s,
        // shown as 61:40, because minutes are not carried into hours.
        assertEquals("02:05", PlayerFragment.formatTime(125400));
        assertEquals("61:40", PlayerFragment.formatTime(3700000));
    }

    @Test
    public void appsSortByLabelAndEqualLabelsStayApart() {
        HashMap<String, String> labels = new HashMap<>(Map.of("b.same", "Same", "a.same", "Same", "z.other", "other"));
        TreeMap<Object, String> apps = new TreeMap<>(new LabelComparator(Collator.getInstance(Locale.ROOT), labels));
        labels.forEach(apps::put);
        // "other" sorts before "Same" by collation, and both "Same" labels are kept, ordered by
        // key. A comparator that returned 0 for them would let the TreeMap drop one.
        assertEquals(List.of("z.other", "a.same", "b.same"), new ArrayList<>(apps.keySet()));
    }

    @Test
    public void playPauseButtonSendsPauseOnlyWhilePlaying() throws Exception {
        MediaSession session = new MediaSession(RuntimeEnvironment.getApplication(), "player");
        ISessionController controls = mock(ISessionController.class);
        ReflectionHelpers.setField(session.getController(), "mSessionBinder", controls);
        LyricsSessionSync.activeController = session.getController();
        PlaybackControlListener toggle = new PlaybackControlListener(0);
        shadowOf(session.getController()).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        toggle.onClick(null);
        verify(controls).pause(any());
        shadowOf(session.getController()).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1f).build());
        toggle.onClick(null);
        shadowOf(session.getController()).setPlaybackState(null);
        toggle.onClick(null);
        // Only STATE_PLAYING sends pause, while a paused state and a null state both send play.
        // That gives two play calls and one pause.
        verify(controls, times(2)).play(any());
        verify(controls).pause(any());
        LyricsSessionSync.activeController = null;
        // With no active controller, the click must return without throwing.
        toggle.onClick(null);
    }

    private static String missingViewError(Fragment page, int id) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The view with that id is made without its attributes, so it has no id.
        activity.getLayoutInflater().setFactory((name, context, attrs) ->
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0) == id ? new View(context) : null);
        // Committing the page inflates its layout, and the binding's lookup raises the
        // NullPointerException whose message is returned here.
        return assertThrows(NullPointerException.class,
                () -> activity.getSupportFragmentManager().beginTransaction().add(page, null).commitNow()).getMessage();
    }

    @Test
    public void aMissingViewIsNamedInTheError() {
        // The message names the view in package:id/name form, taken from the resource id.
        assertEquals("Missing required view with ID: com.taldalio.lyricsstub:id/statusText",
                missingViewError(new PlayerFragment(), R.id.statusText));
        assertEquals("Missing required view with ID: com.taldalio.lyricsstub:id/logoView",
                missingViewError(new AboutFragment(), R.id.logoView));
    }
}
