/*
 * Notification-listener service that moves itself to the foreground as soon as it is created. It
 * then schedules a DelayedRestartTask two seconds later and registers ServiceCallbacks in
 * ListenerRegistry under its own hash code. A stored preference read in onStartCommand decides
 * whether the service is sticky.
 */
package com.taldalio.lyricsstub.service;

import com.taldalio.lyricsstub.R;

import tasks.DelayedRestartTask;

import app.notification.NotificationFactory;

import app.lyric.service.ListenerRegistry;

import app.util.AppContext;

import app.service.ServiceCallbacks;

import app.util.ProviderRegistry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;

import com.taldalio.lyricsstub.MainApplication;

public final class MikuNotificationListenerService extends NotificationListenerService {
    public boolean started;
    public boolean restartPending;
    /**
     * Built once per instance from this service and used to create the foreground notification.
     */
    public final NotificationFactory notifier;

    public MikuNotificationListenerService() {
        super();

        this.notifier = new NotificationFactory(this);
    }

    public static void scheduleDelayedSetup(MikuNotificationListenerService service) {
        // Handler() needs a looper on the current thread, so one is prepared only when missing;
        // the main thread, where onCreate runs, always has one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        new Handler().postDelayed(new DelayedRestartTask(7, service), 2000L);
    }

    public final void startForegroundNotification() {
        String title = this.getString(R.string.notification_title);
        startForeground(3939, NotificationFactory.build(this.notifier, title), 32);
        scheduleDelayedSetup(this);
        this.started = true;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.startForegroundNotification();

        ListenerRegistry.instance.register(hashCode(), new ServiceCallbacks(this, 0));
    }

    @Override
    public final void onDestroy() {
        // A destroyed instance leaves ListenerRegistry; the next onCreate registers the new one.
        ListenerRegistry.instance.listeners.remove(hashCode());
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        MainApplication application = ProviderRegistry.application;
        MainApplication instance = MainApplication.instance;
        String key = AppContext.getContext().getString(R.string.sticky_key);
        SharedPreferences preferences = AppContext.getPreferences();
        // A true flag returns START_STICKY; otherwise, including a missing key or null
        // preferences, the base class decides the return value.
        if (preferences != null ? preferences.getBoolean(key, false) : false) {
            // START_STICKY
            return 1;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
