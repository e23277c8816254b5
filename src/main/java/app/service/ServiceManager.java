/*
 * A singleton that starts services as foreground services and stops the lyric service, keeping a
 * set of the class names it has started.
 */
package app.service;

import app.util.AppContext;

import android.content.Intent;
import android.util.Log;

import com.taldalio.lyricsstub.MainApplication;
import com.taldalio.lyricsstub.service.RemoteLyricService;

import java.util.HashSet;

public final class ServiceManager {
    public static final ServiceManager INSTANCE = new ServiceManager();

    /**
     * Holds class names (String from getName()), not Class objects.
     */
    public final HashSet startedServices = new HashSet();

    public final void startService(Class serviceClass) {
        HashSet services = this.startedServices;
        // A duplicate is only logged. The foreground start below still runs on every call, so
        // calling twice sends the start intent twice.
        if (services.contains(serviceClass.getName())) {
            Log.d("ServiceManager", serviceClass.getName().concat(" is already started by ServiceManager"));
        } else {
            services.add(serviceClass.getName());
        }

        MainApplication application = MainApplication.instance;
        Intent intent = new Intent(AppContext.getContext(), serviceClass);
        AppContext.getContext().startForegroundService(intent);
    }

    public final void stopLyricService() {
        HashSet services = this.startedServices;
        // The name is removed if present, and stopService is sent in either case.
        if (services.contains(RemoteLyricService.class.getName())) {
            services.remove(RemoteLyricService.class.getName());
        }

        MainApplication application = MainApplication.instance;
        Intent intent = new Intent(AppContext.getContext(), RemoteLyricService.class);
        AppContext.getContext().stopService(intent);
    }
}
