/*
 * Query 0x90; sources() reads the reply as 4-byte records and makes one Source from each.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.cmd.model.Source;

import java.util.ArrayList;
import java.util.List;

import static app.frame.Frame.pack16;

public class Cmd90 extends CmdGet {
    public Cmd90(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public List<Source> sources() {
        List<Source> sourceList = new ArrayList<>(bytes.length / 4);
        // Record j takes type from types[j] (DVI, DVI, DP, DP, HDMI, HDMI, HDMI, SDI), start from
        // group[j] and end as j; both tables have 8 entries, so a reply longer than 32 bytes
        // throws.
        int[] types = {2, 2, 10, 10, 4, 4, 4, 5};
        int[] group = {0, 1, 0, 1, 0, 1, 2, 0};
        for (int i = 0, j = 0; i < bytes.length; i++) {
            int type = types[j];
            // Width then height, each from pack16; the three inner i++ plus the loop step advance
            // exactly 4 bytes.
            Source source = new Source(type,
                    pack16(bytes[i++], bytes[i++]),
                    pack16(bytes[i++], bytes[i]));
            source.end = j;
            source.start = group[j];
            sourceList.add(source);
            j++;
        }
        return sourceList;
    }

    public Cmd90() {
        super(0x90);
    }
}
