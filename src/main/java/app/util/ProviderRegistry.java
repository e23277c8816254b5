/*
 * Static holders that wrap the editor and preferences providers in LazyValue. application must be
 * set before the preferences provider is invoked.
 */
package app.util;

import core.LazyValue;

import com.taldalio.lyricsstub.MainApplication;

public abstract class ProviderRegistry {
    public static final LazyValue prefsHolder;
    public static final LazyValue editorHolder;
    public static MainApplication application;

    static {
        PreferenceProvider prefs = PreferenceProvider.PREFS_PROVIDER;
        prefsHolder = new LazyValue(prefs);

        PreferenceProvider editor = PreferenceProvider.EDITOR_PROVIDER;
        editorHolder = new LazyValue(editor);
    }
}
