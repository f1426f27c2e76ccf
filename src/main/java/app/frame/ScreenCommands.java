package app.frame;

import app.result.PayloadWriter;
import com.jalrotro.kommander.cmd.model.GridConfig;

public abstract class ScreenCommands {
    public static Frame createPing() {
        return new Frame(49, 0, 0);
    }

    public static Frame buildScreenConfig(GridConfig gridConfig) {
        PayloadWriter payloadWriter = new PayloadWriter(1024);
        int length = gridConfig.rowHeights.length;
        int length2 = gridConfig.colWidths.length;
        // Both counts go out as single bytes, followed by the resolution code and the window size.
        payloadWriter.writeByte(length);
        payloadWriter.writeByte(length2);
        payloadWriter.writeByte(gridConfig.getKey().code);
        payloadWriter.writeWord(gridConfig.winCol);
        payloadWriter.writeWord(gridConfig.winRow);
        // Cells are written row by row, each as width then height, so a 2-row, 3-column grid
        // writes six pairs.
        for (int i : gridConfig.rowHeights) {
            for (int i2 : gridConfig.colWidths) {
                payloadWriter.writeWord(i2);
                payloadWriter.writeWord(i);
            }
        }
        // This is type 1, command 85, with a one-byte length field, so the length wraps once the
        // payload passes 248 bytes.
        return new Frame(1, 85, payloadWriter.toBytes());
    }

    public static Frame buildIdList(int[] iArr) {
        byte[] bArr = new byte[iArr.length + 1];
        // The count and each id keep only their low 8 bits, so ids 3 and 260 give {2, 3, 4}.
        bArr[0] = (byte) (iArr.length & 255);
        int i = 0;
        int i2 = 0;
        while (i < iArr.length) {
            int i3 = i2 + 1;
            bArr[i3] = (byte) (iArr[i] & 255);
            i++;
            i2 = i3;
        }
        return new Frame(49, bArr);
    }
}
