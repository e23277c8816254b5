/*
 * A click handler chosen by code. Code 3 counts the about page's limit down on each logo click; at
 * zero it shows the version text as a Toast and starts again from 39.
 */
package listeners;

import android.view.View;
import android.widget.Toast;

import app.lyrics.settings.AboutFragment;

public final class ViewClickListener implements View.OnClickListener {
    public final int code;
    public final Object owner;

    public ViewClickListener(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.code) {
            case 3: {
                AboutFragment fragment = (AboutFragment) this.owner;
                fragment.limit--;
                if (fragment.limit == 0) {
                    Toast.makeText(view.getContext(), fragment.binding.versionText.getText(), Toast.LENGTH_SHORT).show();
                    fragment.limit = 39;
                }
                break;
            }
        }
    }
}
