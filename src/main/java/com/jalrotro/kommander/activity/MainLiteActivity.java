/*
 * Hosts the lite fragment on the activity_main layout and hands it the connection inherited from
 * CloseableActivity as a WSClient. The back key shows the fragment's exit dialog instead of
 * closing the activity.
 */
package com.jalrotro.kommander.activity;

import com.jalrotro.kommander.CloseableActivity;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.zk.LiteKommanderFragment;
import com.jalrotro.kommander.http.WSClient;

public class MainLiteActivity extends CloseableActivity {

    private LiteKommanderFragment liteFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_left);

        liteFragment = new LiteKommanderFragment();
        // The cast throws ClassCastException if the inherited closeable is not a WSClient.
        liteFragment.wsClient = (WSClient) closeable;
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, liteFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so only the exit dialog can end this screen.
        liteFragment.showExitDialog();
    }
}
