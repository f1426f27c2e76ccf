/*
 * Requests command 13 and decodes the reply into rows of three strings: a localized schedule type
 * name, a start timestamp, and an end timestamp whose minutes and seconds are always 00.
 */
package app.frame;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;

import java.lang.reflect.Array;

public class ScheduleFrame extends Frame {
    String[][] schedules;

    private ScheduleFrame() {
        buildFrameInts(13, 0, 0);
        this.timeout = 4L;
        // Set after buildFrameInts, because buildFrameInts resets state to 0.
        this.state = 2;
    }

    public static ScheduleFrame create() {
        return new ScheduleFrame();
    }

    @Override
    public int kind() {
        return 1;
    }

    // Each entry takes 11 bytes: type, start date-time (6 bytes), end date and hour (4 bytes)
    @Override
    public void parseReply(byte[] reply) {
        // reply[3] gives the entry count, so the reply must hold 4 + 11 × count bytes; a count of
        // 2 reads indices 4 to 25.
        this.schedules = (String[][]) Array.newInstance(String.class, (reply[3] & 255), 3);
        String[] stringArray = MyApp.getInstance().getResources().getStringArray(R.array.sched_type_list);
        int p = 4;
        for (int i = 0; i < this.schedules.length; i++) {
            int typeCode = reply[p++] & 255;
            // Codes past the end of the type list map to the unknown string instead of throwing.
            String typeName = typeCode >= stringArray.length ? MyApp.getInstance().getString(R.string.unknown) : stringArray[typeCode];
            this.schedules[i] = new String[]{typeName, String.format("20%02d-%02d-%02d %02d:%02d:%02d", reply[p++] & 255, reply[p++] & 255, reply[p++] & 255, reply[p++] & 255, reply[p++] & 255, reply[p++] & 255), String.format("20%02d-%02d-%02d %02d:00:00", reply[p++] & 255, reply[p++] & 255, reply[p++] & 255, reply[p++] & 255)};
        }
    }

    public String[][] getSchedules() {
        return this.schedules;
    }
}
