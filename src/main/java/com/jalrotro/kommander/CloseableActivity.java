/*
 * Base activity that takes a Closeable from ServiceLocator while it is created and closes it when
 * it is destroyed, so the resource's life follows this screen.
 */
package com.jalrotro.kommander;

import android.os.Bundle;

import com.jalrotro.kommander.activity.BaseActivity;

import app.result.ServiceLocator;

import java.io.Closeable;
import java.io.IOException;

public abstract class CloseableActivity extends BaseActivity {

    public Closeable closeable;

    protected void closeResource() {
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, so it is already in place when the parent's creation
        // code runs.
        closeable = (Closeable) ServiceLocator.get();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeResource();
    }

}
