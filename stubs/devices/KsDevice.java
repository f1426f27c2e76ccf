/*
 * Stand-in for a KS video processor (server types 1 to 5): UDP on <address>:1001, the app's binary
 * E9/EA frames (app/frame). The device code given at start (hex, with a sub-code for the A0 family)
 * picks the type exactly as KServer.setType does: 11/12/13/15/17 KS9000Separ (1), A0 05/07..0C
 * KS9800 family (2), A0 01 KS9000 (3), A0 04 KS8000 (4), 1A KS5000E (5). It answers the status frame
 * with that code, pushes its state (layout, sources, layers) in the form the type's parser reads
 * (cmd/KS9000Separ, KS9000Pro, KS9000, KS5000E) after the refresh frame, and keeps layers, presets,
 * brightness and black screen as the app sets them. Its frame logic also serves the SV8P kind of
 * SvDevice (type 7, cmd/KSv8p). Not part of the app; for runs and tests on this machine only.
 * Run: KsDevice <address> <code hex> [sub-code hex]
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KsDevice implements Closeable {
    public static final int PORT = 1001;

    /** One window on the output, as the device keeps it. */
    public static class Layer {
        public int screen, group, source, flag;
        public int[] crop = new int[4], pos = new int[4];
        public byte[] head = new byte[9];

        Layer copy() {
            Layer l = new Layer();
            l.screen = screen; l.group = group; l.source = source; l.flag = flag;
            l.crop = crop.clone(); l.pos = pos.clone(); l.head = head.clone();
            return l;
        }
    }

    final InetAddress address;
    public final int code, sub, type;
    DatagramSocket socket;

    // state: one screen of rows x cols cells, its inputs, the windows in z-order (bottom first)
    public int rows = 1, cols = 2, cellW = 1920, cellH = 1080, resCode = 16, rate = 60, hfp = 88;
    public final int inputs, perGroup;
    public List<Layer> layers = new ArrayList<>();
    public final Map<Integer, List<Layer>> presets = new TreeMap<>();
    public int brightness, mode;
    public boolean black;
    public int[] offsets = new int[6], spans = {1, 2};
    /** Transition effect and time set by buildWindow: [1] views, [2] windows. */
    public final int[][] effects = new int[3][2];
    /** HDMI bandwidth group (17/18) set per source (group << 8 | index) by buildTiming; the aux stream's IPv4. */
    public final Map<Integer, Integer> bandwidth = new TreeMap<>();
    public byte[] aux;

    public KsDevice(InetAddress address, int code) {
        this(address, code, 0);
    }

    public KsDevice(InetAddress address, int code, int sub) {
        this.address = address;
        this.code = code;
        this.sub = sub;
        this.type = typeOf(code, sub);
        aux = address.getAddress();
        inputs = type == 1 ? 8 : type == 5 ? 24 : type == 7 ? 6 : 4;
        perGroup = type == 5 ? 3 : type == 1 || type == 7 ? inputs : 2;
        reset();
    }

    /** The server type KServer.setType gives for this code (SV8P included, for SvDevice). */
    static int typeOf(int code, int sub) {
        switch (code) {
            case 0x11: case 0x12: case 0x13: case 0x15: case 0x16: case 0x17: case 0x18: case 0x19: return 1;
            case 0x1a: return 5;
            case 0x98: return 7;
            case 0xa0: return sub == 1 || sub == 6 ? 3 : sub == 4 ? 4 : sub == 5 || (sub >= 7 && sub <= 12) ? 2 : 255;
            default: return 255;
        }
    }

    /** Factory state: one full-size window of input 1 on the first cell, mid brightness. */
    void reset() {
        Layer l = new Layer();
        l.pos = new int[]{0, 0, cellW, cellH};
        l.head[0] = 1;
        layers = new ArrayList<>(List.of(l));
        presets.clear();
        brightness = 128;
        black = false;
        mode = 0;
        offsets = new int[6];
    }

    public void start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(address, PORT));
        Thread thread = new Thread(this::loop, "KsDevice " + address.getHostAddress());
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() {
        if (socket != null) socket.close();
    }

    void loop() {
        byte[] buf = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                for (byte[] out : answer(Arrays.copyOf(in.getData(), in.getLength())))
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** Handles one frame from the app; returns the messages to send back, in order. */
    synchronized List<byte[]> answer(byte[] f) {
        List<byte[]> out = new ArrayList<>();
        int cmd = f[2] & 0xff;
        if ((f[0] & 0xff) == 0xe9) {
            int t = f[1] & 0xff, a1 = f[3] & 0xff, a2 = f[4] & 0xff;
            switch (cmd) {
                case 0x01: out.add(reply(1, 1, code, sub)); break;
                case 0x04: reset(); out.add(reply(1, 4, 0, 0xff)); break;
                case 0x05: out.addAll(state()); break;
                case 0x0d: out.add(message(0x0d, versionInfo())); break;
                case 0x10: // save preset a1: a taken slot is answered with type 2, and a type-2 frame (the app's overwrite) saves
                    if (t != 2 && presets.containsKey(a1)) {
                        out.add(reply(2, 0x10, a1, 0));
                    } else {
                        presets.put(a1, copy(layers));
                        out.add(reply(1, 0x10, a1, 0xff));
                    }
                    break;
                case 0x11: // recall preset a1
                    if (presets.containsKey(a1)) {
                        layers = copy(presets.get(a1));
                        out.add(reply(1, 0x11, a1, 0xff));
                        out.addAll(state());
                    } else {
                        out.add(reply(1, 0x11, a1, type == 7 ? 0xee : 0));
                    }
                    break;
                case 0x20: if (t == 0x17) brightness = a2; break; // buildHold / setLogo: 200, level
                case 0x21: brightness = a1; break;                // buildSelect(level)
                case 0x30: black = a1 != 0; break;                // setEnabled(black)
                case 0x07: mode = a1; break;                      // buildMode
                case 0x06: if (t == 1 || t == 2) effects[t] = new int[]{a1, a2}; break; // buildWindow(view 1 | window 2)
                case 0x08: if (a1 < 6) offsets[a1] = a2; break;    // buildSetting(source, backup)
                case 0x28: bandwidth.put(a1 << 8 | a2, t); break;  // buildTiming(group, start, end)
                case 0x31: out.add(message(0x31, spansMessage())); break;
                case 0x68: // close window: the windows above it on its screen take the next lower numbers, as in the app
                    if (layers.removeIf(l -> matches(l, a1, a2)))
                        for (Layer l : layers) if (type == 2 ? l.screen == a1 && l.flag > a2 : l.flag > a1) l.flag--;
                    break;
                case 0x69: layers.removeIf(l -> l.screen == a2); break;         // close all on screen
                case 0x6a: case 0x6b:                                              // to top / to bottom
                    for (Layer l : new ArrayList<>(layers)) {
                        if (!matches(l, a1, a2)) continue;
                        layers.remove(l);
                        layers.add(cmd == 0x6a ? layers.size() : 0, l);
                    }
                    break;
            }
        } else if ((f[0] & 0xff) == 0xea) {
            if (cmd == 0x66 && (type == 1 || type == 5 || type == 7)) {
                setItems(Arrays.copyOfRange(f, 4, f.length - 3), f[1] & 0xff);
                return out;
            }
            if (cmd == 0x55) { // the layouts of types 1, 5 and 7 come with a one-byte length
                setLayout(Arrays.copyOfRange(f, type == 1 || type == 5 || type == 7 ? 4 : 5, f.length - 3));
                return out;
            }
            byte[] p = Arrays.copyOfRange(f, 5, f.length - 3);
            switch (cmd) {
                case 0x66: case 0x67: setLayer(p); break;
                case 0x32: // buildQuery (zeros) asks for the aux address, buildNamed sets it
                    if (p[0] == 0 && p[1] == 0 && p[2] == 0 && p[3] == 0) out.add(message(0x32, aux));
                    else aux = Arrays.copyOf(p, 4);
                    break;
                case 0x31: spans = new int[p[0] & 0xff]; for (int i = 0; i < spans.length; i++) spans[i] = p[i + 1] & 0xff; break;
                case 0xc0: out.add(namesPart(p[2] & 0xff)); break;
            }
        }
        return out;
    }

    /**
     * Screen layout (cmd 85): rows, cols and resolution code, then the cells (width, height; the
     * first is kept as every cell's size) after the window size (types 3 to 5), after the video
     * timing (type 2, whose batch starts with the screen count), or at once (types 1, 7, which end
     * with the refresh rate).
     */
    void setLayout(byte[] p) {
        int o = type == 2 ? 1 : 0;
        rows = p[o] & 0xff;
        cols = p[o + 1] & 0xff;
        resCode = p[o + 2] & 0xff;
        int cell = type == 2 ? o + 26 : type == 1 || type == 7 ? 3 : 7;
        cellW = u16(p, cell);
        cellH = u16(p, cell + 2);
        if (type == 2) {
            rate = p[o + 5] & 0xff;
            hfp = u16(p, o + 8); // the horizontal front porch of the video timing
        }
        if (type == 1 || type == 7) rate = p[p.length - 1] & 0xff;
    }

    /** Types 2 to 4 name a window by (screen, flag); type 3/4 frames carry only the flag. */
    boolean matches(Layer l, int a1, int a2) {
        return type == 2 ? l.screen == a1 && l.flag == a2 : l.flag == a1;
    }

    static List<Layer> copy(List<Layer> list) {
        List<Layer> c = new ArrayList<>();
        for (Layer l : list) c.add(l.copy());
        return c;
    }

    /** ConfigCommands item list: count x 25 bytes, [1][source][flag+1][6 bytes] crop(4 words) pos(4 words). */
    void setItems(byte[] p, int count) {
        List<Layer> list = new ArrayList<>();
        for (int i = 0; i < count && (i + 1) * 25 <= p.length; i++) {
            int o = i * 25;
            Layer l = new Layer();
            l.head = Arrays.copyOfRange(p, o, o + 9);
            l.source = p[o + 1] & 0xff;
            l.flag = (p[o + 2] & 0xff) - 1;
            for (int k = 0; k < 4; k++) {
                l.crop[k] = u16(p, o + 9 + 2 * k) & (k == 0 ? 0x0fff : 0xffff);
                l.pos[k] = u16(p, o + 17 + 2 * k);
            }
            list.add(l);
        }
        layers = list;
    }

    /**
     * ProtocolCommands.packInfo: [screen][group][source][flag16][order], crop (4 words, or 2 zero
     * 4-byte shorts), 4 position values, 5 zero bytes. The position width is what remains.
     */
    void setLayer(byte[] p) {
        int w = (p.length - 19) / 4;
        Layer l = null;
        for (Layer x : layers) if (x.screen == (p[0] & 0xff) && x.flag == u16(p, 3)) l = x;
        if (l == null) {
            l = new Layer();
            layers.add(l);
        }
        l.screen = p[0] & 0xff;
        l.group = p[1] & 0xff;
        l.source = p[2] & 0xff;
        l.flag = u16(p, 3);
        for (int k = 0; k < 4; k++) {
            l.crop[k] = u16(p, 6 + 2 * k);
            l.pos[k] = 0;
            for (int i = 0; i < w; i++) l.pos[k] = l.pos[k] << 8 | (p[14 + w * k + i] & 0xff);
        }
    }

    /** The state push that follows the refresh frame: sources (types 2 to 4), then the layout. */
    List<byte[]> state() {
        List<byte[]> out = new ArrayList<>();
        if (type >= 2 && type <= 4) out.add(message(0x15, type == 2 ? proSources() : ks9000Sources()));
        byte[] body = type == 2 ? proLayout() : type == 3 || type == 4 ? ks9000Layout() : flatLayout();
        int parts = Math.max(1, (body.length + 999) / 1000);
        for (int i = 0; i < parts; i++) {
            byte[] chunk = Arrays.copyOfRange(body, i * 1000, Math.min(body.length, (i + 1) * 1000));
            ByteArrayOutputStream m = new ByteArrayOutputStream();
            m.write(0xea);
            m.write(parts);
            m.write(0x05);
            int len = chunk.length + 9;
            m.write(len >> 8);
            m.write(len);
            m.write(i + 1);
            m.writeBytes(chunk);
            out.add(tail(m));
        }
        return out;
    }

    /** KS9000Separ / KS5000E / KSv8p layout: header, sizes, one record per window, 30-byte status, sources. */
    byte[] flatLayout() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        header(b, 0x22);
        for (Layer l : layers) {
            byte[] r = new byte[17 + 8 * inputs];
            System.arraycopy(l.head, 0, r, 0, 9);
            r[1] = (byte) l.source;
            r[2] = (byte) (l.flag + 1);
            for (int k = 0; k < 4; k++) {
                if (l.source < inputs) put16(r, 9 + 8 * l.source + 2 * k, l.crop[k]);
                put16(r, 9 + 8 * inputs + 2 * k, l.pos[k]);
            }
            b.writeBytes(r);
        }
        byte[] s = new byte[30];
        s[0] = (byte) cols; s[1] = (byte) rows; s[2] = (byte) layers.size();
        s[3] = (byte) (black ? 1 : 0); s[6] = (byte) brightness;
        for (int i = 0; i < 6; i++) s[12 + i] = (byte) offsets[i];
        s[18] = (byte) mode; s[20] = (byte) rate;
        b.writeBytes(s);
        for (int i = 0; i < inputs; i++) {
            put16(b, inputW(i));
            put16(b, inputH(i));
        }
        if (type != 5) b.writeBytes(new byte[3 * inputs]);
        return b.toByteArray();
    }

    void header(ByteArrayOutputStream b, int flag) {
        b.write(rows);
        b.write(cols);
        b.write(resCode);
        put16(b, cellW);
        put16(b, cellH);
        put16(b, layers.size());
        b.write(flag);
        for (int i = 0; i < cols; i++) put16(b, cellW);
        for (int i = 0; i < rows; i++) put16(b, cellH);
    }

    /** 28-byte window record of KS9000 and KS9000Pro. */
    void record28(ByteArrayOutputStream b, Layer l, int order) {
        b.write(l.screen);
        b.write(l.group);
        b.write(l.source);
        put16(b, l.flag);
        put16(b, order);
        b.write(l.crop[2] != 0 || l.crop[3] != 0 ? 1 : 0);
        for (int k = 0; k < 4; k++) put16(b, l.crop[k]);
        for (int k = 0; k < 4; k++) {
            b.write(l.pos[k] >> 16);
            put16(b, l.pos[k]);
        }
    }

    byte[] ks9000Layout() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        header(b, 0);
        for (int i = 0; i < layers.size(); i++) record28(b, layers.get(i), i);
        b.writeBytes(new byte[5]);
        for (int i = 0; i < rows * cols; i++) b.writeBytes(new byte[]{(byte) brightness, (byte) brightness, (byte) brightness, 0, 0, 0});
        return b.toByteArray();
    }

    byte[] proLayout() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(1); // one screen
        b.writeBytes(new byte[]{(byte) rows, (byte) cols, 0, 0, (byte) rate, (byte) resCode, 0, 0, 0, 0});
        for (int v : new int[]{hfp, 44, 148, cellW, 4, 5, 36, cellH}) put16(b, v);
        b.writeBytes(new byte[]{0, 0, 0, 0x02, 0x44, 0x14}); // pixel clock 148500 kHz
        for (int i = 0; i < cols; i++) put16(b, cellW);
        for (int i = 0; i < rows; i++) put16(b, cellH);
        for (int i = 0; i < rows * cols; i++) b.write(i);
        put16(b, layers.size());
        for (int i = 0; i < layers.size(); i++) record28(b, layers.get(i), i);
        b.writeBytes(new byte[5]);
        for (int i = 0; i < rows * cols; i++) b.writeBytes(new byte[]{(byte) brightness, (byte) brightness, (byte) brightness, (byte) 0x80, (byte) 0x80, (byte) 0x80});
        return b.toByteArray();
    }

    byte[] ks9000Sources() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(new byte[]{(byte) (inputs / perGroup), 4, 0}); // groups, at most 4 screen cells
        for (int g = 0; g < inputs / perGroup; g++) {
            b.write(perGroup);
            for (int i = g * perGroup; i < (g + 1) * perGroup; i++) {
                b.write(4); // HDMI
                put16(b, inputW(i));
                put16(b, inputH(i));
            }
        }
        return b.toByteArray();
    }

    byte[] proSources() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int groups = inputs / perGroup;
        b.writeBytes(new byte[]{(byte) groups, (byte) cols, (byte) rows});
        for (int g = 0; g < groups; g++) {
            b.write(perGroup);
            for (int i = 0; i < perGroup; i++) {
                b.write(g == 1 && i == 0 ? 16 : 4); // HDMI, one 4K HDMI (HDDP4K) input
                b.write(i);
                put16(b, inputW(g * perGroup + i));
                put16(b, inputH(g * perGroup + i));
            }
        }
        b.write(groups);
        b.write(6);
        for (int g = 0; g < groups; g++) for (int c = 0; c < 6; c++) b.write(c < perGroup ? 1 : 0);
        return b.toByteArray();
    }

    int inputW(int i) {
        return i % 4 == 3 ? 1280 : 1920;
    }

    int inputH(int i) {
        return i % 4 == 3 ? 720 : 1080;
    }

    /** Answer to ScheduleFrame: one entry (type 0) with the firmware's build date and time. */
    byte[] versionInfo() {
        return new byte[]{0, 0, 0, 1, 0, 24, 3, 7, 9, 5, 0, 24, 3, 7, 9};
    }

    byte[] spansMessage() {
        byte[] m = new byte[spans.length + 1];
        m[0] = (byte) spans.length;
        for (int i = 0; i < spans.length; i++) m[i + 1] = (byte) spans[i];
        return m;
    }

    /** Part idx of the names JSON (KsNameModel), answered to buildClear / buildClearTo. */
    byte[] namesPart(int idx) {
        StringBuilder json = new StringBuilder("{\"sourceInfo\":{");
        for (int g = 0; g < inputs / perGroup; g++) {
            json.append(g > 0 ? "," : "").append('"').append(g).append("\":{");
            for (int i = 0; i < perGroup; i++)
                json.append(i > 0 ? "," : "").append('"').append(i).append("\":\"IN").append(g + 1).append('-').append(i + 1).append('"');
            json.append('}');
        }
        byte[] names = json.append("}}").toString().getBytes(StandardCharsets.UTF_8);
        int total = (names.length + 99) / 100;
        byte[] chunk = Arrays.copyOfRange(names, Math.min(idx, total) * 100, Math.min(names.length, (idx + 1) * 100));
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.writeBytes(new byte[]{(byte) 0xea, 0, (byte) 0xc0, 0, 0, (byte) 0xff});
        put16(m, total);
        put16(m, idx);
        m.writeBytes(chunk);
        return tail(m);
    }

    /** Reply to the waiting frame: E9 type cmd b3 b4 sum 0D 0A. */
    static byte[] reply(int t, int cmd, int b3, int b4) {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.writeBytes(new byte[]{(byte) 0xe9, (byte) t, (byte) cmd, (byte) b3, (byte) b4});
        return tail(m);
    }

    /** A one-part device message: [EA][0][cmd][len16][body][sum][0D][0A]. */
    static byte[] message(int cmd, byte[] body) {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        int len = body.length + 8;
        m.writeBytes(new byte[]{(byte) 0xea, 0, (byte) cmd, (byte) (len >> 8), (byte) len});
        m.writeBytes(body);
        return tail(m);
    }

    /** Adds the 8-bit sum, 0D 0A and fills in a 16-bit total length at 3-4 when that is 0. */
    static byte[] tail(ByteArrayOutputStream m) {
        byte[] f = Arrays.copyOf(m.toByteArray(), m.size() + 3);
        if ((f[0] & 0xff) == 0xea && f[3] == 0 && f[4] == 0) put16(f, 3, f.length);
        byte sum = 0;
        for (int i = 0; i < f.length - 3; i++) sum += f[i];
        f[f.length - 3] = sum;
        f[f.length - 2] = 13;
        f[f.length - 1] = 10;
        return f;
    }

    static int u16(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    static void put16(byte[] b, int i, int v) {
        b[i] = (byte) (v >> 8);
        b[i + 1] = (byte) v;
    }

    static void put16(ByteArrayOutputStream b, int v) {
        b.write(v >> 8);
        b.write(v);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        KsDevice device = new KsDevice(InetAddress.getByName(args[0]), Integer.parseInt(args[1], 16),
                args.length > 2 ? Integer.parseInt(args[2], 16) : 0);
        device.start();
        System.out.println("KsDevice type " + device.type + " on " + args[0] + ":" + PORT);
        Thread.currentThread().join(); // serve until the process is stopped
    }
}
