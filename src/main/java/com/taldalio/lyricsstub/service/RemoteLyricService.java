/*
 * A foreground service that hands each lyric line on to the AudioForward app through its
 * LyricService scope.
 */
package com.taldalio.lyricsstub.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taldalio.lyricsstub.R;

import app.lyric.service.ListenerRegistry;
import app.lyric.service.LyricService;
import app.notification.NotificationFactory;
import app.service.ServiceCallbacks;
import kotlinx.coroutines.CoroutineScopeKt;

public final class RemoteLyricService extends Service {
    public final LyricService lyricService = new LyricService(this);

    @Override
    public final void onCreate() {
        super.onCreate();
        startForeground(3940, NotificationFactory.build(new NotificationFactory(this), getString(R.string.notification_title)), 32);
        ListenerRegistry.instance.register(hashCode(), new ServiceCallbacks(this, 1));
    }

    @Override
    public final void onDestroy() {
        // A stopped service forwards no more lines: its listener leaves and its scope ends.
        ListenerRegistry.instance.listeners.remove(hashCode());
        CoroutineScopeKt.cancel(lyricService, null);
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
