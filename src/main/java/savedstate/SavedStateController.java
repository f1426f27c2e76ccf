/*
 * Wraps an androidx SavedStateRegistryController for one owner and enforces when its steps may
 * run. The registry is fetched once at construction and exposed to the owner. Attach must happen
 * while the owner's lifecycle is still INITIALIZED. Restore attaches first if needed and is
 * refused once the owner is STARTED or later. Save writes registered state into the caller's
 * bundle. Instances come from the static create method, which rejects a null owner.
 */
package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateController {
    private final SavedStateRegistryOwner owner;

    private final SavedStateRegistryController controller;

    private final SavedStateRegistry savedStateRegistry;
    /**
     * Set by performAttach, so it records that attach has happened; performRestore uses it to
     * attach at most once.
     */
    private boolean isRestored;

    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    private SavedStateController(SavedStateRegistryOwner owner) {
        super();
        this.owner = owner;
        this.controller = SavedStateRegistryController.create(owner);
        this.savedStateRegistry = controller.getSavedStateRegistry();
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateRegistry;
    }

    /**
     * Attaches the registry (and its Recreator observer) to the owner's lifecycle. Throws
     * IllegalStateException unless the lifecycle is still INITIALIZED.
     */
    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage".toString());
        } else {
            this.controller.performAttach();
            this.isRestored = true;
        }
    }

    public final void performRestore(Bundle savedState) {
        if (!this.isRestored) {
            // Lets callers skip performAttach, but this still throws if the lifecycle has already
            // left INITIALIZED.
            this.performAttach();
        }

        Lifecycle lifecycle = this.owner.getLifecycle();
        // Any state below STARTED passes; STARTED and RESUMED throw.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException(("performRestore cannot be called when owner is " + lifecycle.getCurrentState()).toString());
        } else {
            this.controller.performRestore(savedState);
        }
    }

    public final void performSave(Bundle outBundle) {
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.controller.performSave(outBundle);
    }

    public static final SavedStateController create(SavedStateRegistryOwner owner) {
        return Companion.create(owner);
    }

    /**
     * Forwards to the private constructor without the null check that create performs.
     */
    public SavedStateController(SavedStateRegistryOwner owner, DefaultConstructorMarker marker) {
        this(owner);
    }

    public static final class Companion {
        private Companion() {
        }

        public final SavedStateController create(SavedStateRegistryOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateController(owner, (DefaultConstructorMarker)null);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
