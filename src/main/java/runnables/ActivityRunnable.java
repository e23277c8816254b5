/*
 * A UI-thread job chosen by code: 1 puts the artwork bitmap on MainActivity as its window
 * background, 2 shows the text as a Toast.
 */
package runnables;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.taldalio.lyricsstub.MainActivity;

import app.util.AppContext;

public final class ActivityRunnable implements Runnable {
    public final Object owner;
    public final int code;
    public final Object value;

    public ActivityRunnable(Object owner, int code, Object value) {
        this.owner = owner;
        this.code = code;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 1: {
                MainActivity activity = (MainActivity) this.owner;
                activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) this.value));
                break;
            }
            case 2:
                Toast.makeText(AppContext.getContext(), (String) this.value, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
