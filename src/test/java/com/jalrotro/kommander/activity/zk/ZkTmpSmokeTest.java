package com.jalrotro.kommander.activity.zk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrotro.kommander.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ZkTmpSmokeTest {
    @Test
    public void layoutsInflateAndBind() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inf = LayoutInflater.from(a);
        View ed = inf.inflate(R.layout.activity_editor_kommander, null);
        EditorKommanderFragment f = new EditorKommanderFragment();
        new EditorKommanderFragment_ViewBinding(f, ed);
        EditorKommanderFragment.ActionPhone phone = f.new ActionPhone(ed);
        assertNotNull(phone.getToggleView());
        assertNotNull(phone.getLotteryButton());
        View lite = inf.inflate(R.layout.fragment_kommander, null);
        LiteKommanderFragment l = new LiteKommanderFragment();
        new LiteKommanderFragment_ViewBinding(l, lite).unbind();
        assertNotNull(inf.inflate(R.layout.item_prog_file, null).findViewById(R.id.iv_playstate));
        assertNotNull(inf.inflate(R.layout.media_volume_pop, null).findViewById(R.id.iv_mute));
        View playBtn = lite.findViewById(2131296399);
        assertNotNull(playBtn);
        assertNotNull(ed.findViewById(2131296352));
    }
}
