/*
 * Handles clicks on two settings entries, chosen by the id given at construction: 0 restarts this
 * app, and any other value opens a fixed activity in another package.
 */
package app.lyrics.settings;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import app.service.ServiceManager;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int id;
    public final SettingsFragment owner;

    public PreferenceClickListener(SettingsFragment settingsFragment, int id) {
        this.id = id;
        this.owner = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        int id = this.id;
        SettingsFragment owner = this.owner;
        switch (id) {
            case 0:
                Context context = owner.getContext();
                if (context != null) {
                    // The launch intent of this app's own package supplies the component;
                    // makeRestartActivityTask turns it into an intent that clears the existing
                    // task and starts that activity as its root.
                    Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (launchIntentForPackage != null) {
                        Intent intent = Intent.makeRestartActivityTask(launchIntentForPackage.getComponent());
                        if (intent != null) {
                            owner.startActivity(intent);
                        }
                    }
                    // The lyric service is stopped and the process ended even when no launch
                    // intent was found, so once a context exists the click always ends the app.
                    ServiceManager.INSTANCE.stopLyricService();
                    System.exit(0);
                    // System.exit does not return, so this throw only marks the branch as ending
                    // here.
                    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                }
                // With no context nothing happens and the click is reported as not handled.
                break;
            default:
                Intent audioForwardIntent = new Intent();
                audioForwardIntent.setPackage("com.taldalio.audioforward");
                audioForwardIntent.setComponent(new ComponentName("com.taldalio.audioforward", "com.ame.audioforward.MainActivity"));
                try {
                    owner.startActivity(audioForwardIntent);
                } catch (ActivityNotFoundException e) {
                    // Without AudioForward installed the click is reported as not handled.
                    return false;
                }
                return true;
        }
        return false;
    }
}
