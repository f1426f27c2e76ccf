/*
 * Checks byte for byte the frames the frame classes build, and how they parse replies. The
 * Robolectric runner supplies the app resources that the expected strings come from. The frames
 * built here end in 0D 0A.
 */
package app.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    /**
     * Takes ints so that bytes above 0x7F can be written unsigned.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Test
    public void shortFrameAndItsReply() {
        ToggleFrame reset = ToggleFrame.create();
        // The byte before 0D 0A is the low byte of the sum of the bytes before it: E9+01+04+00+00
        // = EE. In the reply, FF makes the sum 0x1ED, so that byte is ED.
        assertArrayEquals(bytes(0xE9, 0x01, 0x04, 0x00, 0x00, 0xEE, 0x0D, 0x0A), reset.getBuffer());
        reset.parseReply(bytes(0xE9, 0x01, 0x04, 0x00, 0xFF, 0xED, 0x0D, 0x0A));
        assertTrue(reset.isOn());

        StatusFrame status = StatusFrame.create();
        status.parseReply(bytes(0xE9, 0x01, 0x01, 0x11, 0x02, 0xFE, 0x0D, 0x0A));
        assertArrayEquals(bytes(0x11, 0x02), status.getPayload());
    }

    @Test
    public void longFrameCarriesTheAuxAddress() {
        // 0C is the frame's 12 bytes. The named frame carries 127, 0, 0, 5, which raises the sum
        // to 0x1AD.
        assertArrayEquals(bytes(0xEA, 0x01, 0x32, 0x00, 0x0C, 0, 0, 0, 0, 0x29, 0x0D, 0x0A),
                ProtocolCommands.buildQuery().getBuffer());
        assertArrayEquals(bytes(0xEA, 0x01, 0x32, 0x00, 0x0C, 127, 0, 0, 5, 0xAD, 0x0D, 0x0A),
                ProtocolCommands.buildNamed("127.0.0.5").getBuffer());
    }

    @Test
    public void dataFrameOfTheLayerList() {
        Layer layer = new Layer();
        layer.sourceId = 2;
        layer.mode = 1;
        layer.isCrop = true;
        layer.crop = new Bound(10, 20, 30, 40);
        layer.pos = new Bound(100, 200, 300, 400);
        // 0x20 is the frame's 32 bytes; pos goes out as two-byte big-endian values, so 300 becomes
        // 01 2C.
        assertArrayEquals(bytes(0xEA, 0x01, 0x66, 0x20,
                        1, 2, 1, 0, 0, 0, 0, 0, 1,
                        0x10, 0x0A, 0x00, 0x14, 0x00, 0x1E, 0x00, 0x28,
                        0x00, 0x64, 0x00, 0xC8, 0x01, 0x2C, 0x01, 0x90,
                        0xD3, 0x0D, 0x0A),
                ConfigCommands.buildItemList(Collections.singletonList(layer)).getBuffer());
    }

    @Test
    public void versionReplyKeepsTwoDigitYears() {
        ScheduleFrame frame = ScheduleFrame.create();
        // After four header bytes come two rows of eleven: a type, six bytes of the start, then
        // year, month, day and hour of the end.
        frame.parseReply(bytes(0, 0, 0x0D, 2,
                0, 5, 1, 2, 3, 4, 6, 24, 12, 31, 23,
                99, 10, 1, 1, 0, 0, 0, 10, 1, 1, 0));
        String[][] rows = frame.getSchedules();
        String firstType = MyApp.getInstance().getResources().getStringArray(R.array.sched_type_list)[0];
        // Two-digit years read as 20xx, and the end's missing minutes and seconds show as 00.
        assertArrayEquals(new String[]{firstType, "2005-01-02 03:04:06", "2024-12-31 23:00:00"}, rows[0]);
        assertEquals(MyApp.getInstance().getString(R.string.unknown), rows[1][0]);
        assertEquals("2010-01-01 00:00:00", rows[1][1]);
    }
}
