package com.jalrotro.kommander.widget;

import Y0.f_2;

import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;

/**
 * Static helpers that update a layer and notify the edit fragment.
 */
public abstract class KsEditCommands {
    public static f_2 setGroupAndSource(KommanderKsEditFragment.BoundChangedListener boundChangedListener, Layer layer, int groupId, int sourceId, int layerType) {
        layer.groupId = groupId;
        layer.sourceId = sourceId;
        // The fields are assigned before the listener runs, so onLayerChanged sees the new group
        // and source ids.
        boundChangedListener.onLayerChanged(layer);
        return f_2.G(Boolean.TRUE);
    }

    public static f_2 setBound(KommanderKsEditFragment.BoundChangedListener boundChangedListener, Layer layer, Bound bound) {
        return null;
    }
}
