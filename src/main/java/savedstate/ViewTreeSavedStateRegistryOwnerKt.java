/*
 * Records a saved-state owner on a View under the shared tag key; only the view is null-checked.
 */
package savedstate;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewTreeSavedStateRegistryOwnerKt {
    public static final void setViewTreeSavedStateRegistryOwner(View view, SavedStateRegistryOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ResourceIds.savedStateOwnerTagId, owner);
    }
}
