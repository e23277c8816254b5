/*
 * Application-wide access to the context, the default preferences and the current song, with the
 * small helpers the services, the widget and the lyric provider share.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.lyric.service.ListenerRegistry;
import app.lyrics.session.SongInfo;

import com.taldalio.lyricsstub.MainApplication;

public final class AppContext {

    public static Context getContext() {
        return MainApplication.instance;
    }

    public static SharedPreferences getPreferences() {
        return (SharedPreferences) ProviderRegistry.prefsHolder.getValue();
    }

    public static String getPreference(String key, String defaultValue) {
        SharedPreferences preferences = getPreferences();
        return preferences != null ? preferences.getString(key, defaultValue) : defaultValue;
    }

    public static SongInfo getCurrentSong() {
        return ListenerRegistry.instance.songData;
    }

    /**
     * A RemoteViews can carry only a software bitmap, so a hardware one is copied to ARGB_8888.
     */
    public static Bitmap toWidgetBitmap(Bitmap bitmap) {
        return bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    public static void checkNotNull(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Joins two path parts with a slash; an empty part is left out.
     */
    public static String buildPath(String a, String b) {
        if (a.isEmpty()) {
            return b;
        }
        return b.isEmpty() ? a : a + "/" + b;
    }
}
