/*
 * Checks that EmptyFragment's message survives an activity recreation. A module tab of type 5
 * named "Sender" is added to a plain FragmentActivity, and the activity is recreated. The restored
 * fragment must still show the module-empty text formatted with the tab's name, so the tab cannot
 * live only in a field set by newInstance.
 */
package com.jalrotro.kommander.activity.zk;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.FunctionTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tab shown for a module that can't be rendered. */
@RunWith(RobolectricTestRunner.class)
public class EmptyFragmentTest {
    @Test
    public void aTabRecreatedByTheSystemKeepsItsMessage() {
        FunctionTab tab = new FunctionTab();
        tab.setModuleType(5);
        tab.setModuleName("Sender");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment before recreate, so it is part of the saved state.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, EmptyFragment.newInstance(tab)).commitNow();
        controller.recreate(); // as on a rotation
        // Only one fragment was ever added, so index 0 is the instance the system rebuilt.
        EmptyFragment fragment = (EmptyFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(controller.get().getString(R.string.tip_zk_module_empty, "Sender"), fragment.mTextView.getText().toString());
    }
}
