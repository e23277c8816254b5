/*
 * Stand-in for a minified library name: the helper LyricProviderAdapter kind 9 keeps for an edit
 * text.
 */
package B;

import android.widget.EditText;

public class i_2 {
    public final EditText text;

    public i_2(EditText text) {
        this.text = text;
    }
}
