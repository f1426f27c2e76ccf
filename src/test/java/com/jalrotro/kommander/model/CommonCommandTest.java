/*
 * Checks how CommonCommand turns its command text into bytes, as hex or as plain text by send
 * type, and how the static pro and pro1 fill placeholders.
 */
package com.jalrotro.kommander.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.result.JsonUtils;

import com.jalrotro.kommander.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonCommandTest {

    /**
     * The text enters the JSON unescaped, so the Java "\\t" reaches Gson as the escape \t and
     * becomes a tab.
     */
    private static CommonCommand command(int sendType, String text) {
        return JsonUtils.getGson().fromJson("{\"commandSendType\":" + sendType + ",\"commandText\":\"" + text + "\"}",
                CommonCommand.class);
    }

    @Test
    public void commandTextBecomesHexOrTextBytes() {
        assertArrayEquals(new byte[]{0x0A, 0x1F, (byte) 0xFF}, command(0, "0A 1f\\tff").getCommandBytes());
        assertArrayEquals("on".getBytes(), command(1, "on").getCommandBytes());
        try {
            // Three digits leave half a byte, so a KommanderError carrying the localized count
            // message must follow.
            command(0, "0A1").getCommandBytes();
            fail();
        } catch (KommanderError e) {
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nubmer_count_exception), e.getMessage());
        }
    }

    @Test
    public void placeholdersExpandToHexInBothByteOrders() {
        // 300 is 0x012C: the upper-case name writes it high byte first and the lower-case one low
        // byte first.
        assertEquals("012c2c01", CommonCommand.pro("{AUDIO_IN_ID:2}{audio_in_id:2}", "300", "1", 0));
        assertEquals("7f", CommonCommand.pro("{VOLUME:1:0:255}", "1", "1", 500));
        assertEquals("010203", CommonCommand.pro("0102{VERIFY:1:x:0:2}", "1", "1", 0));
        assertEquals("in 7 out 9 vol 50", CommonCommand.pro1("in {AUDIO_IN_ID} out {audio_out_id} vol {VOLUME:0:100}", "7", "9", 500));
    }
}
