/*
 * The application object: it makes itself reachable for AppContext and the preference providers.
 */
package com.taldalio.lyricsstub;

import android.app.Application;

import app.util.ProviderRegistry;

public final class MainApplication extends Application {
    public static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ProviderRegistry.application = this;
    }
}
