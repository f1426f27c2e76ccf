package com.jalrotro.kommander.activity.zk;

import android.widget.TextView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.FunctionTab;

/**
 * Central-control tab of a device module (module type 2). This version has no server-side control
 * for such a module, so the tab names the module as holding nothing to control here.
 */
public class BaseKSFragment extends ModuleFragment {

    public static BaseKSFragment newInstance(FunctionTab tab) {
        BaseKSFragment fragment = new BaseKSFragment();
        fragment.tab = tab;
        return fragment;
    }

    @Override
    public void renderTab(FunctionTab tab) {
        ((TextView) requireView().findViewById(R.id.message)).setText(getString(R.string.tip_zk_module_empty, tab.getModuleName()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zk_empty;
    }
}
