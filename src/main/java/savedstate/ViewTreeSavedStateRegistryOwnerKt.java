package savedstate;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewTreeSavedStateRegistryOwnerKt {
    /**
     * The view must not be null. A null owner stores null under savedStateOwnerTagId, which clears
     * the tag.
     */
    public static final void setViewTreeSavedStateRegistryOwner(View $this$setViewTreeSavedStateRegistryOwner, SavedStateRegistryOwner owner) {
        Intrinsics.checkNotNullParameter($this$setViewTreeSavedStateRegistryOwner, "<this>");
        $this$setViewTreeSavedStateRegistryOwner.setTag(ResourceIds.savedStateOwnerTagId, owner);
    }
}
