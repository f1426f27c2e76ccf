/*
 * Applies the saved locale, inflates the subclass layout, binds ButterKnife fields, then runs the
 * initViews and initData hooks; on destroy it disposes the disposable container when one exists.
 */
package com.jalrotro.kommander.activity;

import app.result.DisplayUtils;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    private CompositeDisposable disposables;

    public abstract int getLayoutId();

    public void initViews() {
    }

    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayUtils.applySavedLocale(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        // Binding must follow setContentView so the views exist, and must precede initViews so
        // subclasses can use bound fields there.
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
