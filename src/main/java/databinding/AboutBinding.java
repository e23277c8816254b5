/*
 * The about layout's views, looked up once by AboutFragment.
 */
package databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the about layout's root and five views. Every field is final and is set only by the
 * constructor, so a binding never changes after it is made.
 */
public final class AboutBinding {
    public final ConstraintLayout rootView;
    public final ImageView logoView;
    public final TextView titleText;
    public final TextView titleSubtitle;
    public final TextView versionLabel;
    public final TextView versionText;

    /**
     * ViewClickListener reads versionText from this binding for the Toast that the logo clicks
     * show.
     */
    public AboutBinding(ConstraintLayout rootView, ImageView logoView, TextView titleText, TextView titleSubtitle, TextView versionLabel, TextView versionText) {
        this.rootView = rootView;
        this.logoView = logoView;
        this.titleText = titleText;
        this.titleSubtitle = titleSubtitle;
        this.versionLabel = versionLabel;
        this.versionText = versionText;
    }
}
