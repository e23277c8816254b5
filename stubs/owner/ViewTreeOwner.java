/*
 * Stand-in for a minified library name: an owner of view models kept on a view tree.
 */
package owner;

import androidx.lifecycle.ViewModelStoreOwner;

public interface ViewTreeOwner extends ViewModelStoreOwner {
}
