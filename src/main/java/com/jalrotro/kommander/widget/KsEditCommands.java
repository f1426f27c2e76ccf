package com.jalrotro.kommander.widget;

import io.reactivex.Observable;

import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;

/**
 * Static helpers that update a layer and notify the edit fragment.
 */
public abstract class KsEditCommands {
    public static Observable setGroupAndSource(KommanderKsEditFragment.BoundChangedListener boundChangedListener, Layer layer, int groupId, int sourceId, int layerType) {
        layer.groupId = groupId;
        layer.sourceId = sourceId;
        // The fields are assigned before the listener runs, so onBoundAccepted sees the new group
        // and source ids.
        boundChangedListener.onBoundAccepted(layer);
        return Observable.just(Boolean.TRUE);
    }

    public static Observable setBound(KommanderKsEditFragment.BoundChangedListener boundChangedListener, Layer layer, Bound bound) {
        return null;
    }
}
