/*
 * A delayed job chosen by code. 5 looks at the active controller's artwork again for the player
 * page, 6 makes the watched-apps preference usable once it is filled, and 7 joins the listener
 * service to the media sessions: a LyricsSessionSync follows the active session, publishes its
 * song and polls its position.
 */
package tasks;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import androidx.preference.Preference;

import com.taldalio.lyricsstub.MainApplication;
import com.taldalio.lyricsstub.service.MikuNotificationListenerService;

import app.lyric.service.ListenerRegistry;
import app.lyric.service.LyricsSource;
import app.lyric.service.SystemServiceProvider;
import app.lyrics.session.LyricsSessionSync;
import app.lyrics.session.SessionsChangedListener;
import app.lyrics.settings.PlayerFragment;
import app.lyrics.settings.TrackInfoUpdater;

public final class DelayedRestartTask implements Runnable {
    public final int code;
    public final Object target;

    public DelayedRestartTask(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 5: {
                PlayerFragment fragment = (PlayerFragment) this.target;
                MediaController controller = LyricsSessionSync.activeController;
                MediaMetadata metadata = controller != null ? controller.getMetadata() : null;
                Bitmap artwork = metadata != null ? metadata.getBitmap("android.media.metadata.ALBUM_ART") : null;
                Activity activity = fragment.getActivity();
                // Without artwork nothing is posted, so the page keeps what it shows.
                if (artwork != null && activity != null) {
                    activity.runOnUiThread(new TrackInfoUpdater(fragment, artwork, metadata.getString("android.media.metadata.TITLE"), metadata.getString("android.media.metadata.ARTIST"), metadata.getLong("android.media.metadata.DURATION")));
                }
                break;
            }
            case 6:
                ((Preference) this.target).setEnabled(true);
                break;
            case 7: {
                MikuNotificationListenerService service = (MikuNotificationListenerService) this.target;
                LyricsSessionSync sync = (LyricsSessionSync) new SystemServiceProvider(1, MainApplication.instance).invoke();
                LyricsSource source = new LyricsSource(ListenerRegistry.instance, service);
                sync.lyricsSource = source;
                MediaSessionManager manager = (MediaSessionManager) new SystemServiceProvider(2, sync).invoke();
                manager.addOnActiveSessionsChangedListener(new SessionsChangedListener(sync, source), new ComponentName(service, MikuNotificationListenerService.class));
                sync.findActiveSession();
                sync.attachLyricsSource(source);
                sync.startPolling();
                break;
            }
        }
    }
}
