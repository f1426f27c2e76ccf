package com.jalrotro.kommander.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.jalrotro.kommander2.R;

public class MainZkActivity_ViewBinding implements Unbinder {

    public MainZkActivity_ViewBinding(MainZkActivity target, View source) {
        target.imgLogo = c_2.b(source, R.id.img_logo, "field 'imgLogo'", ImageView.class);
        target.imgName = c_2.b(source, R.id.img_name, "field 'imgName'", ImageView.class);
        target.deviceIp = c_2.b(source, R.id.text_ip, "field 'deviceIp'", TextView.class);
        target.mRecyclerView = c_2.b(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    }

}
