/*
 * Gives fragments a shared setup: onCreateView inflates the subclass layout without attaching it
 * to the container, binds ButterKnife fields to that view and caches the context, and
 * onViewCreated then runs the initViews hook, so bound fields are ready by then.
 */
package com.jalrotro.kommander.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {
    protected Context context;

    public abstract int getLayoutId();

    public void initViews() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, v);
        context = getContext();
        return v;
    }

}
