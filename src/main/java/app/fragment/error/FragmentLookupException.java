/*
 * Another concrete FragmentException subtype; it only forwards fragment and message.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class FragmentLookupException extends FragmentException
{
    public FragmentLookupException(Fragment fragment, String message) {
        super(fragment, message);
    }
}
