/*
 * Forwards every drag event on the editor canvas to the edit fragment. On a drop, it sends the
 * dropped media id and the drop point, scaled to the view's size, to the server through the
 * fragment's wsClient. The reply is discarded and a failure is shown through the fragment.
 */
package com.jalrotro.kommander.activity.zk;

import app.result.OptionalValue;

import android.content.ClipData;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;

import com.jalrotro.kommander.model.KommanderMsg;

class DragListener implements View.OnDragListener {
    final EditorKommanderFragment fragment;

    DragListener(EditorKommanderFragment editorKommanderFragment) {
        fragment = editorKommanderFragment;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        fragment.mKommanderEditFragment.onDragEvent(event);
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // The drop point is sent as fractions of the view, so the server can place the
                // media at any canvas size: a drop at x 300 in a 1200-wide view gives 0.25.
                float x = event.getX() / v.getWidth();
                float y = event.getY() / v.getHeight();
                ClipData clipData = event.getClipData();
                Intent intent = clipData.getItemAt(0).getIntent();
                String mediaId = intent.getStringExtra("id");
                fragment.wsClient.requestAs(KommanderMsg.dropFile(mediaId, x, y), Object.class).subscribe(result -> {
                    ignoreDropResponse((OptionalValue) result);
                }, error -> {
                    onDropError((Throwable) error);
                });
                break;
        }
        // Returning true for every action, including the drag start, keeps this view receiving the
        // rest of the drag up to the drop.
        return true;
    }

    private static void ignoreDropResponse(OptionalValue result) {
    }

    private void onDropError(Throwable e) {
        fragment.showError(e);
    }
}
