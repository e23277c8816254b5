/*
 * About screen: onCreateView inflates the about layout, checks that every view it needs is present
 * and stores them in an AboutBinding, and onViewCreated then fills the version label and attaches
 * a click handler to the logo. The two methods share the binding field, so onCreateView must
 * have run for the current view before onViewCreated reads it.
 */
package app.lyrics.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.taldalio.lyricsstub.R;

import databinding.AboutBinding;
import listeners.ViewClickListener;
import app.util.EmojiSupport;

public final class AboutFragment extends BaseFragment {
    public AboutBinding binding;
    public int limit = 39;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // this.binding is set only in onCreateView; if that has not run for this view it is null
        // here, and the setText call throws.
        AboutBinding binding = this.binding;
        binding.versionText.setText("v1.6.1");

        AboutBinding binding2 = this.binding;
        // ViewClickListener receives code 3 and this fragment; the action that code selects is
        // decided inside ViewClickListener.
        binding2.logoView.setOnClickListener(new ViewClickListener(3, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.about, container, false);
        // missingId holds the ID being checked at that moment, so when a lookup returns null the
        // exception names exactly that view; for example, if only the first guideline exists, the
        // message reports banner_guideline_left.
        int missingId = R.id.banner_guideline;
        // The two guideline layouts are only checked for presence; they are not kept in the
        // binding.
        if (((ConstraintLayout) EmojiSupport.findViewByIdDeep(view, R.id.banner_guideline)) != null) {
            missingId = R.id.banner_guideline_left;
            if (((ConstraintLayout) EmojiSupport.findViewByIdDeep(view, R.id.banner_guideline_left)) != null) {
                missingId = R.id.logoView;
                ImageView logoView = (ImageView) EmojiSupport.findViewByIdDeep(view, R.id.logoView);
                if (logoView != null) {
                    missingId = R.id.title_text;
                    TextView titleText = (TextView) EmojiSupport.findViewByIdDeep(view, R.id.title_text);
                    if (titleText != null) {
                        missingId = R.id.title_subtitle;
                        TextView titleSubtitle = (TextView) EmojiSupport.findViewByIdDeep(view, R.id.title_subtitle);
                        if (titleSubtitle != null) {
                            missingId = R.id.version_label;
                            TextView versionLabel = (TextView) EmojiSupport.findViewByIdDeep(view, R.id.version_label);
                            if (versionLabel != null) {
                                missingId = R.id.versionText;
                                TextView versionText = (TextView) EmojiSupport.findViewByIdDeep(view, R.id.versionText);
                                if (versionText != null) {
                                    ConstraintLayout root = (ConstraintLayout) view;
                                    this.binding = new AboutBinding(root, logoView, titleText, titleSubtitle, versionLabel, versionText);
                                    return root;
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
