/*
 * Binds the fragment's views to the inflated layout and wires its click handlers. Each required
 * view is looked up by id and stored on the fragment. Five clickable views get a
 * DebouncingOnClickListener that forwards to actionMute, blackScreen or actionPlay. unbind undoes
 * this once, clearing the fragment fields and the listeners.
 */
package com.jalrotro.kommander.activity.zk;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class LiteKommanderFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; a second unbind finds null and throws.
     */
    private LiteKommanderFragment target;

    /**
     * Views with click listeners are kept here so unbind can remove them; the play, pause and stop
     * buttons are not stored on the fragment.
     */
    private View actionMuteView;

    private View blackScreenView;

    private View playView;

    private View pauseView;

    private View stopView;

    public LiteKommanderFragment_ViewBinding(LiteKommanderFragment target, View source) {
        this.target = target;

        target.projectTitle = Utils.findRequiredViewAsType(source, R.id.tv_project_name, "field 'projectTitle'", TextView.class);
        target.deviceIp = Utils.findRequiredViewAsType(source, R.id.tv_device_ip, "field 'deviceIp'", TextView.class);
        this.actionMuteView = target.btnActionMute =  Utils.findRequiredView(source, R.id.btn_action_mute, "field 'btnActionMute' and method 'actionMute'");
        // DebouncingOnClickListener ignores rapid repeat clicks before calling doClick.
        this.actionMuteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionMute();
            }
        });
        target.mSeekBar=Utils.findRequiredViewAsType(source,R.id.volume_seekbar,"field 'mSeekBar'",SeekBar.class);

        this.blackScreenView = target.btnBlackScreen =  Utils.findRequiredView(source, R.id.btn_black_screen, "field 'btnBlackScreen' and method 'blackScreen'");
        this.blackScreenView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.blackScreen(p0);
            }
        });

        target.recyclerView= Utils.findRequiredViewAsType(source,R.id.recyclerView,"field 'recyclerView'", RecyclerView.class);

        // Play, pause and stop all call actionPlay, which picks the command from the clicked
        // view's id.
        this.playView = Utils.findRequiredView(source, R.id.btn_play, "method 'actionPlay'");
        this.playView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionPlay(p0);
            }
        });
        this.pauseView = Utils.findRequiredView(source, R.id.btn_pause, "method 'actionPlay'");
        this.pauseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionPlay(p0);
            }
        });
        this.stopView = Utils.findRequiredView(source, R.id.btn_stop, "method 'actionPlay'");
        this.stopView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionPlay(p0);
            }
        });
    }

    @Override
    public void unbind() {
        LiteKommanderFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so the bindings cannot be released twice.
        this.target = null;

        target.projectTitle = null;
        target.deviceIp = null;
        target.btnActionMute = null;
        target.mSeekBar = null;
        target.btnBlackScreen = null;
        target.recyclerView = null;

        actionMuteView.setOnClickListener(null);
        actionMuteView = null;
        blackScreenView.setOnClickListener(null);
        blackScreenView = null;
        playView.setOnClickListener(null);
        playView = null;
        pauseView.setOnClickListener(null);
        pauseView = null;
        stopView.setOnClickListener(null);
        stopView = null;
    }
}
