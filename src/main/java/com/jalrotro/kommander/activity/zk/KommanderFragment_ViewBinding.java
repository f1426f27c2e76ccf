/*
 * Connects KommanderFragment to its layout: it finds each view by id, stores it in a
 * package-visible field and attaches click handlers that forward taps to the fragment's action
 * methods. Lookups run in order and throw at the first id that is missing or of the wrong type.
 * The description string passed to each lookup names the field or method, for that error message.
 * Several views share one handler, which receives the clicked view so the fragment can tell them
 * apart. unbind nulls every stored field and can run only once.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.widget.KommanderEditFragment;
import com.jalrotro.kommander.widget.SeekbarView;
import com.jalrotro.kommander.R;

public class KommanderFragment_ViewBinding implements Unbinder {

    private KommanderFragment target;

    public KommanderFragment_ViewBinding(KommanderFragment target, View source) {
        this.target = target;
        target.mVideoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'mVideoPlayer'", CustomerVideoPlayer.class);
        target.mKommanderEditFragment = Utils.findRequiredViewAsType(source, R.id.video_player_edit, "field 'mKommanderEditFragment'", KommanderEditFragment.class);
        // The view is fetched first and cast afterwards because the same reference also receives
        // the click listener. castView throws if it is not an ImageButton.
        View view = Utils.findRequiredView(source, R.id.btn_action_black, "field 'btnBlackScreen' and method 'actionBlack'");
        target.btnBlackScreen = Utils.castView(view, R.id.btn_action_black, "field 'btnBlackScreen'", ImageButton.class);
        // ButterKnife's DebouncingOnClickListener ignores clicks that arrive before its reset runs
        // on the main thread, so a quick second tap does not run actionBlack twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionBlack(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_action_mute, "field 'btnActionMute' and method 'actionVoice'");
        target.btnActionMute = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionVoice(v);
            }

        });
        // actionWeb takes no argument, so the clicked view is not passed on.
        view = Utils.findRequiredView(source, R.id.btn_action_web, "field 'btnActionWeb' and method 'actionWeb'");
        target.btnActionWeb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionWeb();
            }

        });
        // The up and down buttons both call actionUpDown, which gets the clicked view to tell the
        // two apart.
        view = Utils.findRequiredView(source, R.id.btn_action_up, "field 'btnActionUp' and method 'actionUpDown'");
        target.btnActionUp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionUpDown(v);
            }

        });
        view = Utils.findRequiredView(source, R.id.btn_action_down, "field 'btnActionDown' and method 'actionUpDown'");
        target.btnActionDown = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionUpDown(v);
            }

        });
        view = Utils.findRequiredView(source, R.id.btn_action_gengxin, "field 'btnShareUpdate' and method 'actionUpdateMedia'");
        target.btnShareUpdate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionUpdateMedia();
            }

        });
        target.mediaRecyclerView = Utils.findRequiredViewAsType(source, R.id.media_recyclerview, "field 'mediaRecyclerView'", RecyclerView.class);
        target.presetRecyclerView = Utils.findRequiredViewAsType(source, R.id.preset_recyclerview, "field 'presetRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.toggle_list_mode, "field 'toggleListMode' and method 'toggleListMode'");
        target.toggleListMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleListMode(v);
            }

        });
        // The radio group is only stored. Its two buttons are bound below as RadioButtons, and
        // both use modeSwitch as their click handler.
        target.rgRealMode = Utils.findRequiredViewAsType(source, R.id.rg_mode, "field 'rgRealMode'", RadioGroup.class);
        view = Utils.findRequiredView(source, R.id.mode_pvw, "field 'modePvw' and method 'modeSwitch'");
        target.modePvw = Utils.castView(view, R.id.mode_pvw, "field 'modePvw'", RadioButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.modeSwitch(v);
            }

        });
        view = Utils.findRequiredView(source, R.id.mode_pgm, "field 'modePgm' and method 'modeSwitch'");
        target.modePgm = Utils.castView(view, R.id.mode_pgm, "field 'modePgm'", RadioButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.modeSwitch(v);
            }

        });
        view = Utils.findRequiredView(source, R.id.btn_shuchu, "field 'btnShuchu' and method 'setBtnShuchu'");
        target.btnShuchu = Utils.castView(view, R.id.btn_shuchu, "field 'btnShuchu'", ImageButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setBtnShuchu();
            }

        });
        // These views are only stored as fields, with no listeners, and seekBarLayout must be a
        // SeekbarView.
        target.scheduleRecyclerview = Utils.findRequiredViewAsType(source, R.id.schedule_recyclerview, "field 'scheduleRecyclerview'", RecyclerView.class);
        target.layoutSchedule = Utils.findRequiredView(source, R.id.layout_schedule, "field 'layoutSchedule'");
        target.layoutError = Utils.findRequiredView(source, R.id.layout_error, "field 'layoutError'");
        target.errorInfoView = Utils.findRequiredViewAsType(source, R.id.error_info, "field 'errorInfoView'", TextView.class);
        target.seekBarLayout = Utils.findRequiredViewAsType(source, R.id.seek_bar_layout, "field 'seekBarLayout'", SeekbarView.class);
        // The schedule view is optional: plain findViewById returns null when the layout lacks it,
        // and then no listener is attached and no error is raised.
        view = source.findViewById(R.id.schedule);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.schedule(v);
                }

            });
        }
        // Play, pause and stop have no fields. All three are still required, and each calls
        // actionPlay with the clicked view.
        view = Utils.findRequiredView(source, R.id.btn_action_play, "method 'actionPlay'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionPlay(v);
            }

        });
        view = Utils.findRequiredView(source, R.id.btn_action_pause, "method 'actionPlay'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionPlay(v);
            }

        });
        view = Utils.findRequiredView(source, R.id.btn_action_stop, "method 'actionPlay'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionPlay(v);
            }

        });
    }

    @Override
    public void unbind() {
        // The target is copied and this.target is cleared before the fields are nulled, so a
        // second unbind finds null and throws instead of clearing twice.
        KommanderFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoPlayer = null;
        target.mKommanderEditFragment = null;
        target.btnBlackScreen = null;
        target.btnActionMute = null;
        target.btnActionWeb = null;
        target.btnActionUp = null;
        target.btnActionDown = null;
        target.btnShareUpdate = null;
        target.mediaRecyclerView = null;
        target.presetRecyclerView = null;
        target.toggleListMode = null;
        target.rgRealMode = null;
        target.modePvw = null;
        target.modePgm = null;
        target.btnShuchu = null;
        target.scheduleRecyclerview = null;
        target.layoutSchedule = null;
        target.layoutError = null;
        target.errorInfoView = null;
        target.seekBarLayout = null;
    }

}
