/*
 * Gives settings fragments color and drawable lookups that follow the activity theme and still
 * work while the fragment is detached, by falling back to the application-wide context from
 * AppContext.
 */
package app.lyrics.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.taldalio.lyricsstub.R;

import app.util.AppContext;

public class BaseFragment extends Fragment {
    public final int getThemeColor() {
        // A fragment's resources come from its host context, which a detached fragment lacks, so
        // the lookup uses the AppContext resources instead.
        if (!isAdded()) {
            return AppContext.getContext().getColor(R.color.accent_text);
        }

        Resources resources = getResources();
        Context context = getActivity();
        // With no activity, a null theme is passed and the color is resolved without theme
        // attributes.
        return resources.getColor(R.color.accent_text, context != null ? context.getTheme() : null);
    }

    public final Drawable getThemeDrawable(int resId) {
        if (!isAdded()) {
            return AppContext.getContext().getDrawable(resId);
        }

        Resources resources = getResources();
        Context context = getActivity();
        return resources.getDrawable(resId, context != null ? context.getTheme() : null);
    }
}
