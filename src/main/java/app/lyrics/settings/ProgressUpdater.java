/*
 * Writes one snapshot of playback position and duration into the player screen's position text,
 * duration text and progress bar; callers post it to the UI thread with runOnUiThread.
 */
package app.lyrics.settings;

import databinding.PlayerBinding;

public final class ProgressUpdater implements Runnable {
    public final PlayerFragment fragment;
    public final long position;
    public final long duration;

    public ProgressUpdater(PlayerFragment playerFragment, long position, long duration) {
        this.fragment = playerFragment;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public final void run() {
        PlayerFragment owner = this.fragment;

        PlayerBinding binding = owner.binding;
        binding.positionText.setText(PlayerFragment.formatTime(this.position));

        PlayerBinding binding2 = owner.binding;
        binding2.durationText.setText(PlayerFragment.formatTime(this.duration));

        long duration = this.duration;
        // A zero or negative duration would make the division below meaningless, so the bar is
        // reset to 0 instead.
        if (duration <= 0) {
            PlayerBinding binding3 = owner.binding;
            binding3.progressBar.setProgress(0);
            return;
        }

        PlayerBinding binding4 = owner.binding;
        // The ratio is scaled to 0–100 and truncated: position 30000 of duration 120000 gives 0.25
        // * 100 = 25.
        binding4.progressBar.setProgress((int) ((((float) this.position) / ((float) duration)) * 100));
    }
}
