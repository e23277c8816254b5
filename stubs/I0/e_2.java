/*
 * Stand-in for a minified library name: the main-looper message callback of LyricProviderAdapter
 * kind 3; it handles no message itself.
 */
package I0;

import android.os.Handler;
import android.os.Message;

public class e_2 implements Handler.Callback {
    public final Object owner;

    public e_2(Object owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
