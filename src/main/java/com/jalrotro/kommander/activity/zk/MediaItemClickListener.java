/*
 * Handles taps on the media grid. The tapped Media's id is sent as a playPrePlan request through
 * the fragment's wsClient. Success is ignored and a failure is shown by the fragment.
 */
package com.jalrotro.kommander.activity.zk;

import app.result.OptionalValue;

import com.chad.library.adapter.base.BaseQuickAdapter;

import android.view.View;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;

class MediaItemClickListener implements OnItemClickListener {

    private final LiteKommanderFragment fragment;

    MediaItemClickListener(LiteKommanderFragment f) {
        this.fragment = f;
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read from the fragment's adapter at the tapped position; the adapter
        // argument is not used.
        Media mediaList = (Media) fragment.mediaAdapter.getItem(position);
        fragment.wsClient.requestAs(KommanderMsg.playPrePlan(mediaList.getId(), true), Object.class)
                .subscribe(r -> ignorePlayResult((OptionalValue<?>) r), e -> onItemFailed((Throwable) e));

    }

    private static void ignorePlayResult(OptionalValue<?> r) {
    }

    private void onItemFailed(Throwable e) {
        fragment.showError(e);
    }

}
