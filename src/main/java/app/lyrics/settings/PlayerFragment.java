/*
 * Drives the now-playing screen. onCreateView inflates the player layout and fills the binding;
 * onViewCreated then registers a PlayerCallback with ListenerRegistry so later events update the
 * same views, shows a first snapshot read straight from the current MediaController, sets the
 * play/pause icon and wires the three transport buttons. showToast and formatTime are static
 * helpers that the callback and the runnables in this package also use, and each of them relies on
 * binding being set first.
 */
package app.lyrics.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.taldalio.lyricsstub.R;

import java.util.Arrays;
import java.util.Locale;

import app.lyric.service.ListenerRegistry;
import app.lyrics.session.LyricsSessionSync;
import app.lyrics.session.SongInfo;
import databinding.PlayerBinding;
import runnables.ActivityRunnable;
import app.util.EmojiSupport;

public final class PlayerFragment extends BaseFragment {
    /**
     * Set only in onCreateView and read by PlayerCallback, ProgressUpdater and TrackInfoUpdater; it
     * stays null until onCreateView has run.
     */
    public PlayerBinding binding;

    /**
     * Nothing is shown when the fragment has no activity; otherwise an ActivityRunnable carrying
     * code 2 and the message is posted to the UI thread, so callers on any thread can use it.
     */
    public static final void showToast(PlayerFragment playerFragment, String message) {
        Activity activity = playerFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ActivityRunnable(playerFragment, 2, message));
        }
    }

    /**
     * Takes milliseconds and prints whole minutes and seconds, dropping the rest: 125400 ms gives
     * 2 and 5, so "02:05". Minutes are not folded into hours, so 3700000 ms gives "61:40".
     */
    public static String formatTime(long millis) {
        long minutes = (millis / 1000) / 60;
        long seconds = (millis / 1000) % 60;
        // Locale.ROOT keeps the digits in ASCII whatever the device language is.
        Locale locale = Locale.ROOT;
        return String.format(locale, "%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)}, 2));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListenerRegistry instance = ListenerRegistry.instance;
        // The registry entry is keyed by this fragment's hashCode.
        instance.register(hashCode(), new PlayerCallback(this, instance));
        PlayerBinding binding = this.binding;
        // The status text is filled at once rather than waiting for the first callback.
        binding.statusText.setText(instance.getStatusText());
        MediaController controller = LyricsSessionSync.activeController;
        SongInfo song = null;
        // With no controller or no metadata, song stays null and the track views keep what the
        // layout defines until the callback reports a song.
        MediaMetadata metadata = controller != null ? controller.getMetadata() : null;
        if (metadata != null) {
            String title = metadata.getString("android.media.metadata.TITLE");
            String artist = metadata.getString("android.media.metadata.ARTIST");
            Bitmap albumArt = metadata.getBitmap("android.media.metadata.ALBUM_ART");
            // getLong returns 0 when the duration key is absent, so such a track shows 00:00.
            long duration = metadata.getLong("android.media.metadata.DURATION");
            song = new SongInfo(title, artist, albumArt, duration);
        }
        if (song != null ) {
            Long durationMs = song.duration;

            Activity activity = getActivity();
            if (activity != null) {
                // TrackInfoUpdater is posted even when the album art is null; in that case it
                // schedules its delayed follow-up task.
                activity.runOnUiThread(new TrackInfoUpdater(this, song.album, song.title, song.artist, durationMs));
            }
        }

        MediaController playbackController = LyricsSessionSync.activeController;
        PlaybackState playbackState = playbackController != null ? playbackController.getPlaybackState() : null;
        // 3 is PlaybackState.STATE_PLAYING, so playPauseButton shows pause while playing and play in
        // every other state, including when no state is available.
        if (playbackState != null && playbackState.getState() == 3) {
            PlayerBinding binding2 = this.binding;
            binding2.playPauseButton.setForeground(getThemeDrawable(R.drawable.pause));
        } else {
            PlayerBinding binding3 = this.binding;
            binding3.playPauseButton.setForeground(getThemeDrawable(R.drawable.play));
        }

        PlayerBinding binding4 = this.binding;
        PlaybackControlListener playPauseListener = new PlaybackControlListener(0);
        // Ids 0, 1 and 2 select toggle, previous and next inside PlaybackControlListener.
        binding4.playPauseButton.setOnClickListener(playPauseListener);

        PlayerBinding binding5 = this.binding;
        PlaybackControlListener previousListener = new PlaybackControlListener(1);
        binding5.previousButton.setOnClickListener(previousListener);

        PlayerBinding binding6 = this.binding;
        PlaybackControlListener nextListener = new PlaybackControlListener(2);
        binding6.nextButton.setOnClickListener(nextListener);
    }

    @Override
    public void onDestroyView() {
        // The callback goes with the views it updates; onViewCreated registers a new one.
        ListenerRegistry.instance.listeners.remove(hashCode());
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.player, container, false);
        // missingId follows the view looked up, so the exception names the first missing one; if
        // playPauseButton is absent, the message reports playPauseButton even though nextButton
        // was found.
        int missingId = R.id.nextButton;
        Button nextButton = (Button) EmojiSupport.findViewByIdDeep(view, R.id.nextButton);
        if (nextButton != null) {
            missingId = R.id.playPauseButton;
            Button playPauseButton = (Button) EmojiSupport.findViewByIdDeep(view, R.id.playPauseButton);
            if (playPauseButton != null) {
                missingId = R.id.previousButton;
                Button previousButton = (Button) EmojiSupport.findViewByIdDeep(view, R.id.previousButton);
                if (previousButton != null) {
                    missingId = R.id.artworkView;
                    ImageView artworkView = (ImageView) EmojiSupport.findViewByIdDeep(view, R.id.artworkView);
                    if (artworkView != null) {
                        missingId = R.id.music_progress;
                        ProgressBar progressBar = (ProgressBar) EmojiSupport.findViewByIdDeep(view, R.id.music_progress);
                        if (progressBar != null) {
                            missingId = R.id.artistText;
                            TextView artistText = (TextView) EmojiSupport.findViewByIdDeep(view, R.id.artistText);
                            if (artistText != null) {
                                missingId = R.id.titleText;
                                TextView titleText = (TextView) EmojiSupport.findViewByIdDeep(view, R.id.titleText);
                                if (titleText != null) {
                                    missingId = R.id.statusText;
                                    TextView statusText = (TextView) EmojiSupport.findViewByIdDeep(view, R.id.statusText);
                                    if (statusText != null) {
                                        missingId = R.id.position_text;
                                        TextView positionText = (TextView) EmojiSupport.findViewByIdDeep(view, R.id.position_text);
                                        if (positionText != null) {
                                            missingId = R.id.position_slash;
                                            TextView positionSlash = (TextView) EmojiSupport.findViewByIdDeep(view, R.id.position_slash);
                                            if (positionSlash != null) {
                                                missingId = R.id.durationText;
                                                TextView durationText = (TextView) EmojiSupport.findViewByIdDeep(view, R.id.durationText);
                                                if (durationText != null) {
                                                    // The root is cast to ConstraintLayout, so the
                                                    // player layout's root must be one.
                                                    ConstraintLayout root = (ConstraintLayout) view;
                                                    this.binding = new PlayerBinding(root, nextButton, playPauseButton, previousButton, artworkView, progressBar, artistText, titleText, statusText, positionText, positionSlash, durationText);
                                                    return root;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
