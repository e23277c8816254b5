/*
 * The player layout's views, looked up once by PlayerFragment.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the player layout's root and eleven views. All fields are final and are set once by the
 * constructor.
 */
public final class PlayerBinding {
    public final ConstraintLayout rootView;
    public final Button nextButton;
    public final Button playPauseButton;
    public final Button previousButton;
    public final ImageView artworkView;
    /**
     * PagesTest shows that it holds a percentage: a position of 30000 out of 120000 ms gives 25,
     * and a duration of 0 gives 0.
     */
    public final ProgressBar progressBar;
    public final TextView artistText;
    public final TextView titleText;
    public final TextView statusText;
    /**
     * Position and duration show as mm:ss from PlayerFragment.formatTime, so 125400 ms reads
     * "02:05".
     */
    public final TextView positionText;
    public final TextView positionSlash;
    public final TextView durationText;

    /**
     * Arguments must follow the field order. Seven of them are TextViews sharing one type, so
     * swapping two of them still compiles.
     */
    public PlayerBinding(ConstraintLayout rootView, Button nextButton, Button playPauseButton, Button previousButton, ImageView artworkView, ProgressBar progressBar, TextView artistText, TextView titleText, TextView statusText, TextView positionText, TextView positionSlash, TextView durationText) {
        this.rootView = rootView;
        this.nextButton = nextButton;
        this.playPauseButton = playPauseButton;
        this.previousButton = previousButton;
        this.artworkView = artworkView;
        this.progressBar = progressBar;
        this.artistText = artistText;
        this.titleText = titleText;
        this.statusText = statusText;
        this.positionText = positionText;
        this.positionSlash = positionSlash;
        this.durationText = durationText;
    }
}
