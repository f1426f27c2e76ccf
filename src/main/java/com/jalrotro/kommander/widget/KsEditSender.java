/*
 * Hands a layer to the listener's submit method, then returns an Observable that emits a single
 * true.
 */
package com.jalrotro.kommander.widget;

import io.reactivex.Observable;

import com.jalrotro.kommander.cmd.model.Layer;

public abstract class KsEditSender {
    public static Observable send(KommanderKsEditFragment.LayerCreatedListener ksEditSubmitter, Layer layer) {
        ksEditSubmitter.submit(layer);
        return Observable.just(Boolean.TRUE);
    }
}
