/*
 * Checks that RangeInputFilter refuses edits that would leave its min..max range on an EditText.
 */
package util;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeInputFilterTest {

    @Test
    public void editsOutsideTheRangeAreRefused() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        RangeInputFilter filter = new RangeInputFilter(-10, 255);
        text.setFilters(new InputFilter[]{filter});

        text.append("25");
        // 256 would pass 255, so the append is dropped and 25 stays.
        text.append("6");
        assertEquals("25", text.getText().toString());
        text.append("5");
        assertEquals("255", text.getText().toString());

        // max can be raised while in use
        filter.max = 2550;
        text.append("0");
        assertEquals("2550", text.getText().toString());

        // A lone minus is allowed so that a negative number can be typed; -11 is below -10 and is
        // refused.
        text.setText("-");
        text.append("1");
        text.append("1");
        assertEquals("-1", text.getText().toString());
    }
}
