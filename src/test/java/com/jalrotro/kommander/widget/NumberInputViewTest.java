/*
 * Checks that NumberInputView reads its label, bounds and start value from layout attributes,
 * clamps changes to those bounds, and reports only changes that alter the value.
 */
package com.jalrotro.kommander.widget;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.jalrotro.kommander.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberInputViewTest {

    /** The buttons' click listener ignores a second click until the main looper has run. */
    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void valueStaysWithinTheBoundsFromTheLayout() {
        // Robolectric builds the attribute set a layout would give: label Preset, range 1..3,
        // start value 2.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.label, "Preset")
                .addAttribute(R.attr.min, "1")
                .addAttribute(R.attr.max, "3")
                .addAttribute(R.attr.value, "2")
                .build();
        NumberInputView view = new NumberInputView(RuntimeEnvironment.getApplication(), attrs);
        List<Integer> changes = new ArrayList<>();
        view.setOnValueChangedListener(changes::add);

        assertEquals("Preset", view.title.getText().toString());
        assertEquals(2, view.getValue());
        click(view.btnAdd);
        // From 2 the first click gives 3 and the second is held at the max of 3, so only one 3 is
        // reported.
        click(view.btnAdd);
        assertEquals(3, view.getValue());
        // 0 is below the min and is raised to 1, which counts as a change from 3.
        view.setValue(0);
        assertEquals(1, view.getValue());
        // At the min, minus leaves the value at 1 and reports nothing.
        click(view.btnSub);
        assertEquals(1, view.getValue());
        // only real changes are reported
        assertEquals(Arrays.asList(3, 1), changes);
    }

    @Test
    public void disablingAFocusedFieldKeepsTheValue() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.value, "5").build();
        NumberInputView view = new NumberInputView(RuntimeEnvironment.getApplication(), attrs);
        List<Integer> changes = new ArrayList<>();
        view.setOnValueChangedListener(changes::add);

        // With the text field focused, disabling and re-enabling the view must leave both the
        // value and the text at 5 and report no change.
        view.mTextView.requestFocus();
        view.setEnabled(false);
        view.setEnabled(true);
        assertEquals(5, view.getValue());
        assertEquals("5", view.mTextView.getText().toString());
        assertEquals(Arrays.asList(), changes);
    }
}
