/*
 * Stand-in for a minified library name: loads drawables through AppCompat's resources.
 */
package drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public final class AppCompatDrawables {
    private static final AppCompatDrawables INSTANCE = new AppCompatDrawables();

    public static AppCompatDrawables getInstance() {
        return INSTANCE;
    }

    public Drawable loadDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }
}
