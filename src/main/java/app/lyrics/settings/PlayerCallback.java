/*
 * Receives playback events from ListenerRegistry and turns them into changes on one
 * PlayerFragment's views. Track and progress updates are wrapped in TrackInfoUpdater and
 * ProgressUpdater and posted to the UI thread through the fragment's activity, while the
 * play-state callbacks change the play/pause icon directly on the binding. Error and message
 * callbacks go through PlayerFragment.showToast.
 */
package app.lyrics.settings;

import android.app.Activity;
import android.graphics.Bitmap;

import com.taldalio.lyricsstub.R;

import app.lyric.service.ListenerRegistry;
import app.lyric.service.LyricsListener;
import app.lyrics.session.SongInfo;
import app.util.AppContext;
import databinding.PlayerBinding;

public final class PlayerCallback implements LyricsListener {
    public final PlayerFragment fragment;
    public final ListenerRegistry registry;

    public PlayerCallback(PlayerFragment playerFragment, ListenerRegistry listenerRegistry) {
        this.fragment = playerFragment;
        this.registry = listenerRegistry;
    }

    @Override
    public final void onSongChanged(SongInfo songInfo) {
        ListenerRegistry registry = this.registry;
        PlayerFragment owner = this.fragment;
        // With no song, the progress display is reset by posting a 0/0 ProgressUpdater, which
        // shows 00:00 for both times and an empty bar.
        if (songInfo == null) {
            PlayerFragment.showToast(owner, "");
            Activity activity = owner.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ProgressUpdater(owner, 0, 0));
            }
        }
        PlayerBinding binding = owner.binding;
        // The status text is set on the calling thread, not posted; it comes from the same
        // registry that delivers these events.
        binding.statusText.setText(registry.getStatusText());

        // A null songInfo still goes on with all four values null, so TrackInfoUpdater clears the
        // artwork and texts and schedules its delayed task.
        Bitmap album = songInfo != null ? songInfo.album : null;
        String title = songInfo != null ? songInfo.title : null;
        String artist = songInfo != null ? songInfo.artist : null;
        // The duration is boxed so that an absent song gives null rather than 0.
        Long valueOf = songInfo != null ? Long.valueOf(songInfo.duration) : null;

        Activity activity = owner.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new TrackInfoUpdater(owner, album, title, artist, valueOf));
        }
    }

    @Override
    public final void onProgressChanged(long position, long duration) {
        PlayerFragment owner = this.fragment;
        Activity activity = owner.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ProgressUpdater(owner, position, duration));
        }
    }

    @Override
    public final void onConnectionError() {
        PlayerFragment owner = this.fragment;
        String connectError;
        String string;
        // getString on a detached fragment has no context to read from, so the text comes from
        // AppContext when the fragment is not added.
        if (owner.isAdded()) {
            string = owner.getString(R.string.connection_error);
            connectError = string;
        } else {
            connectError = AppContext.getContext().getString(R.string.connection_error);
        }
        PlayerFragment.showToast(owner, connectError);
    }

    @Override
    public final void onDisconnectionError() {
        PlayerFragment owner = this.fragment;
        String disconnectError;
        String string;
        if (owner.isAdded()) {
            string = owner.getString(R.string.disconnection_error);
            disconnectError = string;
        } else {
            disconnectError = AppContext.getContext().getString(R.string.disconnection_error);
        }
        PlayerFragment.showToast(owner, disconnectError);
    }

    @Override
    public final void onMessage(String message) {
        PlayerFragment.showToast(this.fragment, message);
    }

    @Override
    public final void onPaused() {
        PlayerBinding binding = this.fragment.binding;
        // getThemeDrawable copes with a detached fragment, but binding must already have been set
        // by PlayerFragment.onCreateView.
        binding.playPauseButton.setForeground(this.fragment.getThemeDrawable(R.drawable.play));
    }

    @Override
    public final void onPlaying() {
        PlayerBinding binding = this.fragment.binding;
        binding.playPauseButton.setForeground(this.fragment.getThemeDrawable(R.drawable.pause));
    }

    @Override
    public final void onStopped() {
        PlayerBinding binding = this.fragment.binding;
        binding.playPauseButton.setForeground(this.fragment.getThemeDrawable(R.drawable.play));
    }

    /**
     * An idle state leaves the icon as it was.
     */
    @Override
    public final void onIdle() {
    }
}
