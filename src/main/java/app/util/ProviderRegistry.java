/*
 * Static holders that wrap the editor and preferences providers in a Lazy. application must be
 * set before the preferences provider is invoked.
 */
package app.util;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.taldalio.lyricsstub.MainApplication;

public abstract class ProviderRegistry {
    public static final Lazy prefsHolder;
    public static final Lazy editorHolder;
    public static MainApplication application;

    static {
        PreferenceProvider prefs = PreferenceProvider.PREFS_PROVIDER;
        prefsHolder = LazyKt.lazy(prefs);

        PreferenceProvider editor = PreferenceProvider.EDITOR_PROVIDER;
        editorHolder = LazyKt.lazy(editor);
    }
}
