/*
 * Applies one track's artwork, title, artist and duration to the player screen; it runs on the UI
 * thread, since PlayerFragment and PlayerCallback post it there through runOnUiThread.
 */
package app.lyrics.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.taldalio.lyricsstub.MainActivity;

import databinding.PlayerBinding;
import runnables.ActivityRunnable;
import tasks.DelayedRestartTask;

public final class TrackInfoUpdater implements Runnable {
    public final PlayerFragment fragment;
    public final Bitmap artwork;
    public final String title;
    public final String artist;
    public final Long duration;

    public TrackInfoUpdater(PlayerFragment fragment, Bitmap bitmap, String title, String artist, Long duration) {
        this.fragment = fragment;
        this.artwork = bitmap;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
    }

    @Override
    public final void run() {
        PlayerFragment owner = this.fragment;

        Bitmap bitmap = this.artwork;
        PlayerBinding binding = owner.binding;
        // A null bitmap clears the artwork view rather than leaving the previous track's image in
        // place.
        binding.artworkView.setImageBitmap(bitmap);

        Activity activity = owner.getActivity();
        // The bitmap is passed on to the host activity only when that activity is a MainActivity;
        // any other host, or a detached fragment, skips this step.
        Activity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;

        if (mainActivity != null && bitmap != null) {
            mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 1, bitmap));
        }

        PlayerBinding binding2 = owner.binding;
        binding2.titleText.setText(this.title);

        PlayerBinding binding3 = owner.binding;
        binding3.artistText.setText(this.artist);

        PlayerBinding binding4 = owner.binding;
        binding4.durationText.setText(this.duration != null
                ? PlayerFragment.formatTime(this.duration)
                : "");

        // retry once the artwork is missing
        if (bitmap == null) {
            // Handler() with no argument binds to the current thread's looper, which is the main
            // one because this runnable runs on the UI thread, so the task runs there after 1000
            // ms.
            new Handler().postDelayed(new DelayedRestartTask(5, owner), 1000L);
        }
    }
}
