package app.frame;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;

import java.lang.reflect.Array;

public class ScheduleFrame extends Frame {
    String[][] schedules;

    private ScheduleFrame() {
        buildFrameInts(13, 0, 0);
        this.timeout = 4L;
        // Set after buildFrameInts, which resets state to 0. A nonzero state also keeps the base
        // parseReply away from the header.
        this.state = 2;
    }

    public static ScheduleFrame create() {
        return new ScheduleFrame();
    }

    @Override // app.frame.Frame
    public int kind() {
        return 1;
    }

    // Each entry takes 11 bytes: type, start date-time (6 bytes), end date and hour (4 bytes)
    @Override // app.frame.Frame
    public void parseReply(byte[] bArr) {
        // The entry count comes from reply byte 3 and entries start at byte 4, so the reply needs
        // 4 + 11 × count bytes.
        this.schedules = (String[][]) Array.newInstance(String.class, (bArr[3] & 255), 3);
        String[] stringArray = MyApp.getInstance().getResources().getStringArray(R.array.sched_type_list);
        int i = 4;
        for (int i2 = 0; i2 < this.schedules.length; i2++) {
            int i3 = i + 1;
            int i4 = bArr[i] & 255;
            // Type codes past the end of the resource list fall back to the unknown string.
            String typeName = i4 >= stringArray.length ? MyApp.getInstance().getString(R.string.unknown) : stringArray[i4];
            int i5 = i3 + 1;
            Integer valueOf = Integer.valueOf(bArr[i3] & 255);
            int i6 = i5 + 1;
            Integer valueOf2 = Integer.valueOf(bArr[i5] & 255);
            int i7 = i6 + 1;
            Integer valueOf3 = Integer.valueOf(bArr[i6] & 255);
            int i8 = i7 + 1;
            Integer valueOf4 = Integer.valueOf(bArr[i7] & 255);
            int i9 = i8 + 1;
            Integer valueOf5 = Integer.valueOf(bArr[i8] & 255);
            int i10 = i9 + 1;
            Integer valueOf6 = Integer.valueOf(bArr[i9] & 255);
            int i11 = i10 + 1;
            Integer valueOf7 = Integer.valueOf(bArr[i10] & 255);
            int i12 = i11 + 1;
            Integer valueOf8 = Integer.valueOf(bArr[i11] & 255);
            int i13 = i12 + 1;
            // The year byte is appended to "20", so bytes 24, 3, 7, 9, 5, 0 give "2024-03-07
            // 09:05:00". The end time always has zero minutes and seconds.
            this.schedules[i2] = new String[]{typeName, String.format("20%02d-%02d-%02d %02d:%02d:%02d", valueOf, valueOf2, valueOf3, valueOf4, valueOf5, valueOf6), String.format("20%02d-%02d-%02d %02d:00:00", valueOf7, valueOf8, Integer.valueOf(bArr[i12] & 255), Integer.valueOf(bArr[i13] & 255))};
            i = i13 + 1;
        }
    }

    public String[][] getSchedules() {
        return this.schedules;
    }
}
