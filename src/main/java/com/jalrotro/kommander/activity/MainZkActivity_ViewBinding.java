/*
 * Binds the four views MainZkActivity declares with @BindView, looking each one up by id in the
 * source view; a missing view or one of the wrong type makes the lookup fail. unbind clears them
 * and can succeed only once.
 */
package com.jalrotro.kommander.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class MainZkActivity_ViewBinding implements Unbinder {

    private MainZkActivity target;

    public MainZkActivity_ViewBinding(MainZkActivity target, View source) {
        this.target = target;
        target.imgLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'imgLogo'", ImageView.class);
        target.imgName = Utils.findRequiredViewAsType(source, R.id.img_name, "field 'imgName'", ImageView.class);
        target.deviceIp = Utils.findRequiredViewAsType(source, R.id.text_ip, "field 'deviceIp'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MainZkActivity target = this.target;
        // A second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields are nulled makes the guard above catch any repeated
        // call.
        this.target = null;

        target.imgLogo = null;
        target.imgName = null;
        target.deviceIp = null;
        target.mRecyclerView = null;
    }

}
