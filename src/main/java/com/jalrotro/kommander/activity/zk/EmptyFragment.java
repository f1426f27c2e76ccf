/*
 * Shows a single message for a tab: module type 1 gets the offline text and any other type the
 * empty-module text, each naming the module. initViews reads the tab back from the JSON arguments
 * that newInstance stores and renders it right away, so mTextView must already be bound by then.
 * No commands are sent from here.
 */
package com.jalrotro.kommander.activity.zk;

import app.result.JsonUtils;

import android.os.Bundle;
import android.widget.TextView;

import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.R;

public class EmptyFragment extends BaseFragment implements KommanderCallback {
    FunctionTab tab;
    TextView mTextView;


    public static EmptyFragment newInstance(FunctionTab functionTab) {
        EmptyFragment emptyFragment = new EmptyFragment();
        // The tab is stored as JSON in the arguments, so a fragment that the system recreates
        // still has it. initViews reads it back into the field.
        Bundle args = new Bundle();
        args.putString("data", JsonUtils.getGson().toJson(functionTab));
        emptyFragment.setArguments(args);
        return emptyFragment;
    }

    public void renderTab(FunctionTab tab) {
        if(tab.getModuleType()==1){
            mTextView.setText(getString(R.string.tip_device_offline_s, tab.getModuleName()));
        }else {
            mTextView.setText(getString(R.string.tip_zk_module_empty, tab.getModuleName()));
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zk_empty;
    }

    @Override
    public void initViews() {
        // Reads the tab from the same data key that newInstance writes, in the same FunctionTab
        // type.
        tab = JsonUtils.getGson().fromJson(getArguments().getString("data"), FunctionTab.class);
        renderTab(tab);
    }


}
