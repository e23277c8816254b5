/*
 * Concrete FragmentException subtype that only forwards fragment and message.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class FragmentStateException extends FragmentException
{
    public FragmentStateException(Fragment fragment, String message) {
        super(fragment, message);
    }
}
