/*
 * Inflates a settings screen from an XML resource and installs it, then wires click handlers and
 * initial states onto preferences reached through lazily resolved, index-keyed providers.
 * PreferenceClickListener instances are told apart only by their index argument. AppListLoader
 * is started during setup. The audio-forward preference is turned on only when a package with a
 * matching signature loads and reports true from its own class.
 */
package app.lyrics.settings

import com.taldalio.lyricsstub.R

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import app.util.AppContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class SettingsFragment : PreferenceFragmentCompat(), CoroutineScope {
    val job = Job(null)

    /**
     * Each lazy gets a PreferenceValueProvider with a distinct index. The use sites cast to a
     * nullable Preference, so a missing entry just skips its wiring.
     */
    @JvmField
    val watchedAppsPreference = lazy(PreferenceValueProvider(this, 5))

    val overlayPlacementPreference = lazy(PreferenceValueProvider(this, 4))

    val restartServicePreference = lazy(PreferenceValueProvider(this, 3))

    val startServicePreference = lazy(PreferenceValueProvider(this, 2))

    val playStopPreference = lazy(PreferenceValueProvider(this, 0))

    val saveArtworkPreference = lazy(PreferenceValueProvider(this, 1))

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Stays false unless the companion check below completes, so any failure leaves the
        // preference off.
        var isMe = false
        val pm = preferenceManager
            ?: throw RuntimeException("This should be called after super.onCreate.")

        // Inflate the preference XML and install it as this fragment's screen.
        val ctx = requireContext()
        // The existing screen goes to the inflater, which attaches the new one to the manager.
        val oldScreen = pm.preferenceScreen
        val group = pm.inflateFromResource(ctx, R.xml.preferences, oldScreen)
        val newScreen = group as PreferenceScreen

        val current = pm.preferenceScreen
        // The swap happens only for a different screen object.
        if (newScreen !== current) {
            preferenceScreen = newScreen
        }

        (restartServicePreference.value as Preference?)?.onPreferenceClickListener = PreferenceClickListener(this, 0)

        (overlayPlacementPreference.value as ListPreference?)?.let { pref ->
            pref.setEntries(pref.entries.toList().toTypedArray())
            pref.entryValues = pref.entryValues.toList().toTypedArray()
        }

        launch(block = AppListLoader(this, null) as suspend CoroutineScope.() -> Unit)

        val key = AppContext.getContext().getString(R.string.remote_service_key)
        val prefs = AppContext.getPreferences()?.getBoolean(key, false) ?: false
        // Reads false when preferences are unavailable, so the entry is enabled only for a stored true.
        if (prefs) (saveArtworkPreference.value as Preference?)?.isEnabled = true

        (startServicePreference.value as Preference?)?.onPreferenceClickListener = PreferenceClickListener(this, 1)
        (saveArtworkPreference.value as Preference?)?.onPreferenceClickListener = PreferenceClickListener(this, 2)
        val playStop = playStopPreference.value as Preference?
        if (playStop != null) {
            // Flags 3 combine CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY so the other
            // package's classes can be loaded. Any exception, such as a missing package, class or
            // method, leaves isMe false.
            try {
                val appCtx = AppContext.getContext()
                val signatureCheck = appCtx.packageManager
                    .checkSignatures(appCtx.packageName, "com.taldalio.audioforward")
                if (signatureCheck == PackageManager.SIGNATURE_MATCH) {
                    val packageContext = appCtx.createPackageContext("com.taldalio.audioforward", 3)
                    val meClass = packageContext.classLoader.loadClass("com.ame.audioforward.Me")
                    val meInstance = meClass.getDeclaredConstructor().newInstance()
                    val result = meClass.getMethod("isMe").invoke(meInstance)
                    // A null or non-Boolean result also counts as false.
                    isMe = result as? Boolean ?: false
                }
            } catch (ignored: Exception) {
            }
            playStop.isEnabled = isMe
            playStop.onPreferenceClickListener = PreferenceClickListener(this, 3)
        }
    }

    override val coroutineContext: CoroutineContext get() = Dispatchers.IO + job
}
