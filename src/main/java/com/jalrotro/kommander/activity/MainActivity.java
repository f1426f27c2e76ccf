/*
 * Hosts the editor fragment on the activity_main layout and hands it the connection inherited from
 * CloseableActivity as a WSClient. The back key shows the fragment's disconnect dialog instead of
 * closing the activity.
 */
package com.jalrotro.kommander.activity;

import com.jalrotro.kommander.CloseableActivity;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.zk.EditorKommanderFragment;
import com.jalrotro.kommander.http.WSClient;

public class MainActivity extends CloseableActivity {

    private EditorKommanderFragment editorFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_left);

        editorFragment = new EditorKommanderFragment();
        // The cast throws ClassCastException if the inherited closeable is not a WSClient.
        editorFragment.wsClient = (WSClient) closeable;
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, editorFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back alone never leaves this screen.
        editorFragment.showDisconnectDialog();
    }
}
