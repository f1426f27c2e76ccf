package com.jalrotro.kommander.activity.zk;

import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.FunctionTab;

/**
 * Base of the central-control device-module tabs (module type 2) that MainZkActivity shows: the
 * server client and the tab shown, which setTab replaces.
 */
public abstract class ModuleFragment extends BaseFragment implements KommanderCallback {
    public WSClient client;
    protected FunctionTab tab;

    public void setTab(FunctionTab tab) {
        this.tab = tab;
        if (getView() != null) {
            renderTab(tab);
        }
    }

    public abstract void renderTab(FunctionTab tab);

    @Override
    public void initViews() {
        renderTab(tab);
    }
}
