/*
 * Inflates a settings screen from an XML resource and installs it, then wires click handlers and
 * initial states onto preferences reached through lazily resolved, index-keyed providers.
 * PreferenceClickListener instances are told apart only by their index argument. SettingsCoroutine
 * is started during setup. The audio-forward preference is turned on only when a package with a
 * matching signature loads and reports true from its own class.
 */
package app.lyrics.settings

import W.s_2
import W.w_2
import android.content.pm.PackageManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import app.util.AppContext
import o1.P_2
import o1.q_2

class SettingsFragment : s_2(), q_2 {
    val coroutineScopeHolder = P_2(null)

    /**
     * Each lazy gets a PreferenceValueProvider with a distinct index. The use sites cast to a
     * nullable Preference, so a missing entry just skips its wiring.
     */
    val firstPreferenceLazy = lazy(PreferenceValueProvider(this, 5))

    val listPreferenceLazy = lazy(PreferenceValueProvider(this, 4))

    val titlePreferenceLazy = lazy(PreferenceValueProvider(this, 3))

    val switchPreferenceLazy = lazy(PreferenceValueProvider(this, 2))

    val audioForwardPreferenceLazy = lazy(PreferenceValueProvider(this, 0))

    val togglePreferenceLazy = lazy(PreferenceValueProvider(this, 1))

    override fun R() {
        // Stays false unless the companion check below completes, so any failure leaves the
        // preference off.
        var isMe = false
        val pm = V
            ?: throw RuntimeException("This should be called after super.onCreate.")

        // Inflate the preference XML and install it as this fragment's screen.
        val ctx = K()
        // The existing screen goes to the inflater with the parser. The flag set true here is
        // reset to false after the editor is applied.
        val oldScreen = pm.g
        pm.e = true
        val inflater = w_2(ctx, pm)
        val parser = ctx.resources.getXml(2132017154)
        val group = try {
            inflater.c(parser, oldScreen)
        } finally {
            // The parser is closed even when inflation throws.
            parser.close()
        }
        val newScreen = group as PreferenceScreen
        newScreen.k(pm)
        val editor = pm.d
        if (editor != null) editor.apply()
        pm.e = false

        val current = pm.g
        // The swap happens only for a different screen object. Message 1 is queued only when none
        // is pending, so repeated installs post it at most once.
        if (newScreen !== current) {
            if (current != null) current.n()
            pm.g = newScreen
            this.X = true
            if (this.Y) {
                val handler = this.a0
                if (!handler.hasMessages(1)) handler.obtainMessage(1).sendToTarget()
            }
        }

        (titlePreferenceLazy.value as Preference?)?.f = PreferenceClickListener(this, 0)

        (listPreferenceLazy.value as ListPreference?)?.let { pref ->
            pref.B(X0.c.K(pref.T).toTypedArray())
            pref.U = X0.c.K(pref.U).toTypedArray()
        }

        o1.s_2.e(this, SettingsCoroutine(this, null))

        val key = AppContext.context().getString(2131820612)
        val prefs = AppContext.preferences()?.getBoolean(key, false) ?: false
        // Reads false when preferences are unavailable, so v(true) runs only for a stored true.
        if (prefs) (togglePreferenceLazy.value as Preference?)?.v(true)

        (switchPreferenceLazy.value as Preference?)?.e = PreferenceClickListener(this, 1)
        (togglePreferenceLazy.value as Preference?)?.e = PreferenceClickListener(this, 2)
        val afPref = audioForwardPreferenceLazy.value as Preference?
        if (afPref != null) {
            // Flags 3 combine CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY so the other
            // package's classes can be loaded. Any exception, such as a missing package, class or
            // method, leaves isMe false.
            try {
                val appCtx = AppContext.context()
                val signatures = appCtx.packageManager
                    .checkSignatures(appCtx.packageName, "com.taldalio.audioforward")
                if (signatures == PackageManager.SIGNATURE_MATCH) {
                    val label = appCtx.createPackageContext("com.taldalio.audioforward", 3)
                    val meClass = label.classLoader.loadClass("com.ame.audioforward.Me")
                    val meInstance = meClass.getDeclaredConstructor().newInstance()
                    val result = meClass.getMethod("isMe").invoke(meInstance)
                    // A null or non-Boolean result also counts as false.
                    isMe = result as? Boolean ?: false
                }
            } catch (ignored: Exception) {
            }
            afPref.v(isMe)
            afPref.f = PreferenceClickListener(this, 3)
        }
    }

    override fun h(): Y0.i_2 = V0.c.A(o1.z_2.b, coroutineScopeHolder)
}
