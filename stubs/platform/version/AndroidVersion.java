/*
 * Stand-in for a minified library name: the platform's SDK level, read once.
 */
package platform.version;

import android.os.Build;

public final class AndroidVersion {
    public static final Integer sdkInt = Build.VERSION.SDK_INT;
}
