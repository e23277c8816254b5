/*
 * Looks up one preference in SettingsFragment by its key string, chosen by the id given at
 * construction, and returns it from the no-argument invoke.
 */
package app.lyrics.settings;

import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;

import com.taldalio.lyricsstub.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PreferenceValueProvider extends Lambda implements Function0 {
    public final int id;
    public final SettingsFragment owner;

    public PreferenceValueProvider(SettingsFragment settingsFragment, int id) {
        super(0);
        this.id = id;
        this.owner = settingsFragment;
    }

    @Override
    public final Object invoke() {
        int id = this.id;
        SettingsFragment owner = this.owner;
        switch (id) {
            case 0:
                // Ids 0 to 3 return the preference uncast, as a plain Object.
                return owner.findPreference(owner.getString(R.string.play_stop_key));
            case 1:
                return owner.findPreference(owner.getString(R.string.save_artwork_key));
            case 2:
                return owner.findPreference(owner.getString(R.string.start_service_key));
            case 3:
                return owner.findPreference(owner.getString(R.string.restart_service_key));
            case 4:
                // A preference of another type under this key raises ClassCastException; a missing
                // one comes back as null, which the cast lets through.
                return (ListPreference) owner.findPreference(owner.getString(R.string.overlay_placement_key));
            default:
                // Every id above 4 reaches this branch.
                return (MultiSelectListPreference) owner.findPreference(owner.getString(R.string.blacklist_key));
        }
    }
}
