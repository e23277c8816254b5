/*
 * Stand-in for a library class that no library serves under a public name: Throwable.addSuppressed
 * looked up by reflection, null where the platform lacks it.
 */
package platform.reflect;

import java.lang.reflect.Method;

public final class SuppressedHolder {
    public static final Method addSuppressedMethod = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
