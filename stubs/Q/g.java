/*
 * Stand-in for a minified library name: the helper LyricProviderAdapter kind 10 keeps for a text
 * view.
 */
package Q;

import android.widget.TextView;

public class g {
    public final TextView view;

    public g(TextView view) {
        this.view = view;
    }
}
