/*
 * Starts the lyric services after a reboot or after this app is updated, with each step gated by
 * stored preferences. Both paths start MikuNotificationListenerService through ServiceManager and
 * add RemoteLyricService only when its own preference is set. After an update, a pending launch
 * flag takes priority: it clears itself and opens MainActivity instead of starting services.
 */
package com.taldalio.lyricsstub.receiver;

import com.taldalio.lyricsstub.R;

import app.util.AppContext;

import app.util.ProviderRegistry;

import kotlin.Lazy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.service.ServiceManager;

import com.taldalio.lyricsstub.MainActivity;
import com.taldalio.lyricsstub.MainApplication;
import com.taldalio.lyricsstub.service.MikuNotificationListenerService;
import com.taldalio.lyricsstub.service.RemoteLyricService;

public final class StubBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action.hashCode()) {
                case 798292259:
                    // Actions are switched on by string hash, so this equals check rejects a
                    // different action with the same hash, which then returns without effect.
                    if (!action.equals("android.intent.action.BOOT_COMPLETED")) {
                        return;
                    }

                    MainApplication application = ProviderRegistry.application;
                    MainApplication instance = MainApplication.instance;
                    String bootKey = AppContext.getContext().getString(R.string.start_on_boot_key);
                    SharedPreferences preferences = AppContext.getPreferences();
                    // Only an explicit false stops here. A missing key defaults to true and a null
                    // preferences object skips the check, so both go on to start the service.
                    if (preferences != null ? !preferences.getBoolean(bootKey, true) : false) {
                        Log.i("StubBroadcastReceiver", "Lyric service keeps silence");
                        return;
                    }

                    ServiceManager serviceManager = ServiceManager.INSTANCE;
                    serviceManager.startService(MikuNotificationListenerService.class);
                    String remoteKey = AppContext.getContext().getString(R.string.remote_service_key);
                    SharedPreferences preferences1 = AppContext.getPreferences();
                    // The remote service needs an explicit true; a missing key or null preferences
                    // leaves it stopped.
                    if (preferences1 != null ? preferences1.getBoolean(remoteKey, false) : false) {
                        serviceManager.startService(RemoteLyricService.class);
                    }
                    Log.i("StubBroadcastReceiver", "Lyric service starting...");
                    break;
                case 1737074039:
                    if (action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
                        MainApplication application_2 = ProviderRegistry.application;
                        MainApplication instance_2 = MainApplication.instance;
                        String launchKey = AppContext.getContext().getString(R.string.open_after_update_key);
                        SharedPreferences preferences_2 = AppContext.getPreferences();
                        // When the launch flag is set, it is cleared before the activity opens, so
                        // the next update does not launch it again; the return means no services
                        // are started on this broadcast.
                        if (preferences_2 != null ? preferences_2.getBoolean(launchKey, false) : false) {
                            String launchFlagKey = context.getString(R.string.open_after_update_key);
                            Lazy editorValue = ProviderRegistry.editorHolder;
                            // The editor is taken from the lazy holder once for the write and
                            // again for apply; a null from either read skips that step.
                            SharedPreferences.Editor editor = (SharedPreferences.Editor) editorValue.getValue();
                            if (editor != null) {
                                editor.putBoolean(launchFlagKey, false);
                            }
                            SharedPreferences.Editor applyEditor = (SharedPreferences.Editor) editorValue.getValue();
                            if (applyEditor != null) {
                                applyEditor.apply();
                            }
                            Intent mainActivityIntent = new Intent(context, MainActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK
                            mainActivityIntent.setFlags(268435456);
                            // A receiver context is not an activity, so without the new-task flag
                            // this start would fail.
                            context.startActivity(mainActivityIntent);
                            return;
                        }

                        String updateKey = AppContext.getContext().getString(R.string.start_after_update_key);
                        SharedPreferences preferences_3 = AppContext.getPreferences();
                        // This follows the boot rule under a separate key: only a stored false
                        // keeps the services stopped after an update.
                        if (preferences_3 != null ? !preferences_3.getBoolean(updateKey, true) : false) {
                            Log.i("StubBroadcastReceiver", "Lyric service keeps silence after update");
                            return;
                        }

                        // The restart mirrors the boot path: the listener service always starts,
                        // and the remote service starts only when its flag is true.
                        ServiceManager serviceManager_2 = ServiceManager.INSTANCE;
                        serviceManager_2.startService(MikuNotificationListenerService.class);
                        String remoteKey_2 = AppContext.getContext().getString(R.string.remote_service_key);
                        SharedPreferences preferences_4 = AppContext.getPreferences();
                        if (preferences_4 != null ? preferences_4.getBoolean(remoteKey_2, false) : false) {
                            serviceManager_2.startService(RemoteLyricService.class);
                        }
                        Log.i("StubBroadcastReceiver", "Package updated, lyric service restarting...");
                    }
                    break;
            }
        }
    }
}
