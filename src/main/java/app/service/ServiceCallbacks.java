/*
 * Adapts lyric service events to a host Service, with type deciding the role. Type 0 drives
 * MikuNotificationListenerService: it starts its foreground notification or shows status text,
 * cancels notification 3939, and keeps the started and restartPending flags in step. Any other
 * type only reacts to onMessage, which launches a LyricsCoroutine on the RemoteLyricService's
 * lyricService. All other callbacks do nothing for that type, and onDisconnectionError and
 * onProgressChanged do nothing for any type.
 */
package app.service;

import com.taldalio.lyricsstub.R;

import app.notification.NotificationFactory;

import app.lyric.service.LyricService;
import app.lyric.service.LyricsCoroutine;
import app.lyric.service.LyricsListener;
import app.lyrics.session.SongInfo;

import android.app.NotificationManager;
import android.app.Service;

import com.taldalio.lyricsstub.service.MikuNotificationListenerService;
import com.taldalio.lyricsstub.service.RemoteLyricService;

import kotlin.Lazy;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ServiceCallbacks implements LyricsListener {
    /**
     * With 0, service must be a MikuNotificationListenerService, otherwise a RemoteLyricService.
     * The cast in each branch fails if the wrong kind is passed.
     */
    public final int type;

    public final Service service;

    public ServiceCallbacks(Service service, int type) {
        this.type = type;
        this.service = service;
    }

    @Override
    public final void onPlaying() {
        switch (this.type) {
            case 0: {
                MikuNotificationListenerService service = (MikuNotificationListenerService) this.service;
                // The first request enters the foreground. Once started, a later request only
                // shows a string resource through the notifier.
                if (!service.started) {
                    service.startForegroundNotification();
                    break;
                }

                String message = service.getString(R.string.status_playing);
                NotificationFactory.show(service.notifier, message);
                break;
            }
        }
    }

    @Override
    public final void onPaused() {
        switch (this.type) {
            case 0: {
                MikuNotificationListenerService service = (MikuNotificationListenerService) this.service;
                // restartPending is cleared before scheduleDelayedSetup runs. A later onIdle
                // sets it again.
                service.restartPending = false;
                String message = service.getString(R.string.status_paused);
                NotificationFactory.show(service.notifier, message);

                MikuNotificationListenerService.scheduleDelayedSetup(service);
                break;
            }
        }
    }

    @Override
    public final void onStopped() {
        switch (this.type) {
            case 0: {
                MikuNotificationListenerService service = (MikuNotificationListenerService) this.service;
                // The manager is fetched through the Lazy on every call. 3939 is the same id
                // that onSongChanged and onConnectionError cancel.
                NotificationManager manager = (NotificationManager) ((Lazy) service.notifier.notificationManager).getValue();
                manager.cancel(3939);
                break;
            }
        }
    }

    @Override
    public final void onDisconnectionError() {
    }

    @Override
    public final void onSongChanged(SongInfo song) {
        switch (this.type) {
            case 0: {
                // Only a null song acts here. It resets restartPending and cancels the
                // notification, then leaves the foreground if started.
                if (song == null) {
                    MikuNotificationListenerService service = (MikuNotificationListenerService) this.service;
                    service.restartPending = false;
                    NotificationManager manager = (NotificationManager) ((Lazy) service.notifier.notificationManager).getValue();
                    manager.cancel(3939);
                    if (service.started) {
                        // 1 is STOP_FOREGROUND_REMOVE. Clearing started lets the next
                        // onPlaying call startForegroundNotification again.
                        service.stopForeground(1);
                        service.started = false;
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onProgressChanged(long position, long duration) {
    }

    @Override
    public final void onMessage(String message) {
        switch (this.type) {
            case 0: {
                MikuNotificationListenerService service = (MikuNotificationListenerService) this.service;
                NotificationFactory.show(service.notifier, message);
                break;
            }
            default: {
                RemoteLyricService service = (RemoteLyricService) this.service;
                LyricService lyricService = service.lyricService;
                // getClass() only forces a null check on lyricService before the message is handed
                // to a coroutine launched on it.
                lyricService.getClass();
                BuildersKt.launch(lyricService, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LyricsCoroutine(lyricService, message, null));
                break;
            }
        }
    }

    @Override
    public final void onConnectionError() {
        switch (this.type) {
            case 0: {
                MikuNotificationListenerService service = (MikuNotificationListenerService) this.service;
                NotificationManager manager = (NotificationManager) ((Lazy) service.notifier.notificationManager).getValue();
                manager.cancel(3939);
                break;
            }
        }
    }

    @Override
    public final void onIdle() {
        switch (this.type) {
            case 0: {
                MikuNotificationListenerService service = (MikuNotificationListenerService) this.service;
                // Only sets the flag; onPaused and a null song clear it.
                service.restartPending = true;
                break;
            }
        }
    }
}
