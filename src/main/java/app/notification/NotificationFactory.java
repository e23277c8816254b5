/*
 * Builds the services' foreground notification and shows lyric and status texts in it under id
 * 3939. The notification manager is looked up lazily through SystemServiceProvider kind 0, which
 * only the listener service may reach; build, which starts the foreground and makes the channel,
 * asks the service itself.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;

import com.taldalio.lyricsstub.R;

import app.lyric.service.SystemServiceProvider;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class NotificationFactory {
    public final Service service;
    public final Lazy notificationManager;

    public NotificationFactory(Service service) {
        this.service = service;
        this.notificationManager = LazyKt.lazy(new SystemServiceProvider(0, this));
    }

    public static Notification build(NotificationFactory factory, String title) {
        NotificationManager manager = factory.service.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("lyrics", title, NotificationManager.IMPORTANCE_LOW));
        return builder(factory, title).build();
    }

    public static void show(NotificationFactory factory, String text) {
        Notification notification = builder(factory, factory.service.getString(R.string.notification_title)).setContentText(text).build();
        ((NotificationManager) factory.notificationManager.getValue()).notify(3939, notification);
    }

    private static Notification.Builder builder(NotificationFactory factory, String title) {
        return new Notification.Builder(factory.service, "lyrics")
                .setSmallIcon(R.drawable.playing)
                .setContentTitle(title)
                .setOngoing(true);
    }
}
