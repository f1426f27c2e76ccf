/*
 * Connects the layer editor fragment to the activity and the device. Bound and source changes
 * become commands built by CommandJson and sent through the activity's UDP client, and the
 * returned Observables go back to the fragment. Selection, accepted and changed bounds all repaint
 * the activity's layer info panel.
 */
package com.jalrotro.kommander.activity.jalrotro;

import app.command.CommandJson;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

class KexBoundChangedListener implements KommanderKsEditFragment.BoundChangedListener {

    final MainKexActivity activity;

    KexBoundChangedListener(MainKexActivity mainKexActivity) {
        this.activity = mainKexActivity;
    }

    @Override
    public Observable checkBound(final Layer layer, Bound newBound) {
        // The new bound is written into the layer before the move command is built, so the command
        // carries it and the local model keeps it whatever the device answers.
        layer.pos = newBound;
        return MainKexActivity.getApi(activity)
                .sendCheckAsync(CommandJson.moveWindowJson(layer));
    }

    @Override
    public void onLayerSelected(Layer layer) {
        activity.updateLayerInfo(layer);
    }

    @Override
    public void onBoundAccepted(Layer layer) {
        activity.updateLayerInfo(layer);
        // With the aux preview kept open, the fragment is given the player again so its layer
        // views keep showing video after the change.
        if (activity.videoPlayer.isKeepOpen()) {
            activity.mKsEditFragment.setSurfaceHelper(activity.videoPlayer);
        }
    }

    @Override
    public Observable changeSource(Layer layer, int a, int b, int c) {
        // The info panel is repainted when the request is subscribed, before any reply arrives.
        return MainKexActivity.getApi(activity).sendCheckAsync(CommandJson.switchSourceJson(layer, a, b, c))
                .doOnSubscribe(x -> onBoundResult(layer, (Disposable) x));
    }

    @Override
    public void onBoundChanged(Layer layer) {
        activity.updateLayerInfo(layer);
    }

    private void onBoundResult(Layer layer, Disposable x) {
        activity.updateLayerInfo(layer);
    }
}
