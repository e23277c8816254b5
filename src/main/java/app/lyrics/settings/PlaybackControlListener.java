/*
 * Handles the three player buttons by sending transport commands to the shared
 * LyricsSessionSync.activeController, with the id given at construction choosing the action. Every
 * branch does nothing when no controller is set.
 */
package app.lyrics.settings;

import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.view.View;

import app.lyrics.session.LyricsSessionSync;

public final class PlaybackControlListener implements View.OnClickListener {
    /**
     * 0 toggles play and pause, 1 skips to the previous track, and any other value, such as the 2
     * PlayerFragment passes, skips to the next one.
     */
    public final int id;

    public PlaybackControlListener(int id) {
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        int id = this.id;
        // The controller is read on every click rather than captured at construction, so a session
        // connected after the buttons were wired is still used.
        MediaController controller = LyricsSessionSync.activeController;
        switch (id) {
            case 0:
                if (controller != null) {
                    PlaybackState state = controller.getPlaybackState();
                    // 3 is PlaybackState.STATE_PLAYING; any other state, or no state at all, makes
                    // the button send play.
                    if (state != null && state.getState() == 3) {
                        controller.getTransportControls().pause();
                        return;
                    } else {
                        controller.getTransportControls().play();
                        return;
                    }
                }
                return;
            case 1:
                if (controller != null) {
                    MediaController.TransportControls controls = controller.getTransportControls();
                    if (controls != null) {
                        controls.skipToPrevious();
                    }
                    return;
                }
                return;
            default:
                if (controller != null) {
                    MediaController.TransportControls controls = controller.getTransportControls();
                    if (controls != null) {
                        controls.skipToNext();
                    }
                    return;
                }
                return;
        }
    }
}
