/*
 * Exposes the view-tag key used to attach a saved-state owner to views.
 */
package savedstate;

import com.jalrotro.kommander.R;

public abstract class ResourceIds {
    public static final int savedStateOwnerTagId = R.id.kommanderuisdk_savedstate_owner_tag;
}
