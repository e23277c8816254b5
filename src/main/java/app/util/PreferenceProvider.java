/*
 * Supplies preference objects as Function0 lambdas, chosen by kind. Kind 0 returns an editor for
 * AppContext's preferences. Any other kind opens the app's default-named SharedPreferences through
 * ProviderRegistry.application, which ProviderRegistry wraps in Lazy holders.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldalio.lyricsstub.MainApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PreferenceProvider extends Lambda implements Function0 {
    public final int kind;
    /**
     * Both instances pass arity 0 to Lambda, matching a Function0 that takes no arguments.
     */
    public static final PreferenceProvider EDITOR_PROVIDER = new PreferenceProvider(0, 0);
    public static final PreferenceProvider PREFS_PROVIDER = new PreferenceProvider(0, 1);

    public PreferenceProvider(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override // functions.Function0
    public final Object invoke() {
        Object result = null;
        switch (this.kind) {
            case 0:
                MainApplication application = ProviderRegistry.application;
                SharedPreferences prefs = AppContext.getPreferences();
                // If there are no preferences the result is null, not an exception.
                result = prefs != null ? prefs.edit() : null;
                break;
            default:
                Context context = ProviderRegistry.application;
                // application must be assigned first; otherwise an uninitialized-property
                // exception is thrown.
                if (context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                // Package a.b gives the name a.b_preferences. Mode 0 is MODE_PRIVATE.
                String prefsName = context.getPackageName() + "_preferences";
                result = context.getSharedPreferences(prefsName, 0);
                break;
        }
        return result;
    }
}
