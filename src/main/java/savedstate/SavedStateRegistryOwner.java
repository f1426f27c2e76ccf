/*
 * Narrows the androidx saved-state owner contract to this package's type.
 */
package savedstate;

import androidx.savedstate.SavedStateRegistry;

public interface SavedStateRegistryOwner extends androidx.savedstate.SavedStateRegistryOwner {
   SavedStateRegistry getSavedStateRegistry();
}
