/*
 * Stand-in for the SV video processors (server types 6 SV16 and 7 SV8P): TCP on <address>:18100,
 * model/TcpPackage frames. Both answer Cmd1 with their code (F2 SV16, 98 SV8P).
 * SV16 answers the queries 81, 82, 83, 88, 89, 90, 91, 93 from its state, applies the set commands
 * (02 03 07 0b 0d 0e 0f 10 11 12 13 14) and answers AA (a mode or resolution change sets the 4 cells
 * to the resolution), and keeps brightness and contrast set by the
 * 0x21/0x27 packages (read back with 0x22).
 * SV8P takes the app's Frames wrapped in TcpPackage (as TcpClient sends them) and handles them with
 * KsDevice's frame logic for type 7: state push (cmd/KSv8p) after the refresh frame, layers,
 * presets, brightness, black screen. Not part of the app; for runs and tests on this machine only.
 * Run: SvDevice <address> <SV16|SV8P>
 */
package devices;

import static devices.KsDevice.put16;
import static devices.KsDevice.u16;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SvDevice implements Closeable {
    public static final int PORT = 18100;
    static final byte[] HEAD = {(byte) 0xd2, 2, (byte) 0x96, 0x49}, TAIL = {0x2e, (byte) 0xfd, 0x69, (byte) 0xb6};

    final InetAddress address;
    public final boolean sv8p;
    /** SV8P: the frame logic and state of a type-7 KS device. */
    public final KsDevice frames;
    ServerSocket server;

    // SV16 state: screen mode, the 4 cell sizes, output resolution, 8 window slots (Cmd12 layout),
    // presets, backup sources, black screen, brightness and contrast
    public int mode, resCode, resW, resH, rateIdx, brightness, contrast;
    public int[][] sizes;
    public byte[][] slots;
    public byte[] backups;
    public boolean black;
    public final Map<Integer, byte[][]> presets = new HashMap<>();
    public final int presetCount = 32;
    /** Commands the device turns down (answered 00, not applied), as a busy or locked device does. */
    public final Set<Integer> refused = ConcurrentHashMap.newKeySet();
    /** Window flags from bottom to top, as Cmd13 orders them. */
    public final List<Integer> order = new ArrayList<>();
    /** Sizes of the SV16 resolution codes 1..19 that Cmd2 sets. */
    static final int[][] RESOLUTIONS = {{1024, 768}, {1280, 720}, {1280, 768}, {1280, 800}, {1280, 960}, {1280, 1024},
            {1360, 768}, {1366, 768}, {1400, 1050}, {1440, 900}, {1600, 900}, {1600, 1200}, {1680, 1050}, {1920, 1080},
            {1920, 1200}, {2048, 1152}, {1536, 1536}, {2560, 960}, {3840, 660}};
    final int[][] inputs = {{1920, 1080}, {1920, 1080}, {1920, 1080}, {1920, 1080}, {1280, 720}, {1280, 720}, {1920, 1080}, {720, 576}};

    public SvDevice(InetAddress address, boolean sv8p) {
        this.address = address;
        this.sv8p = sv8p;
        frames = sv8p ? new KsDevice(address, 0x98) : null;
        reset();
    }

    void reset() {
        mode = 0;
        sizes = new int[][]{{1920, 1080}, {1920, 1080}, {1920, 1080}, {1920, 1080}};
        resCode = 14; resW = 1920; resH = 1080; rateIdx = 0;
        order.clear();
        for (int i = 0; i < 8; i++) order.add(i);
        slots = new byte[8][19];
        put16(slots[0], 4, 1920);
        put16(slots[0], 6, 1080);
        backups = new byte[8];
        Arrays.fill(backups, (byte) 0xff);
        presets.clear();
        black = false;
        brightness = 50;
        contrast = 50;
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, PORT));
        Thread t = new Thread(this::acceptLoop, "SvDevice " + address.getHostAddress());
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() throws IOException {
        if (server != null) server.close();
    }

    void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] f = new byte[8];
                in.readFully(f);
                int len = (f[4] & 0xff) | (f[5] & 0xff) << 8 | (f[6] & 0xff) << 16 | (f[7] & 0xff) << 24;
                f = Arrays.copyOf(f, len);
                in.readFully(f, 8, len - 8);
                for (byte[] reply : answer(f)) out.write(reply);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // connection closed by the app, or a frame this device does not know
        }
    }

    /** Handles one TcpPackage frame; returns the frames to send back. */
    synchronized List<byte[]> answer(byte[] d) {
        List<byte[]> out = new ArrayList<>();
        int len = d.length, id = d.length > 12 ? d[12] & 0xff : 0;
        if (id == 0x22) { // contrast/brightness read: two bytes at 16
            out.add(pack(d, 0x22, new byte[]{(byte) contrast, (byte) brightness}));
        } else if (id == 0x21 || id == 0x27) { // write (answered) or fix (not answered): contrast 20, brightness 21
            contrast = d[20] & 0xff;
            brightness = d[21] & 0xff;
            if (id == 0x21) out.add(pack(d, 0x21, new byte[]{(byte) 0xaa}));
        } else if ((d[16] & 0xff) == 0xe9 && len == 28 + u16(d, 19)) { // processor command E9 dev func len payload
            int func = d[18] & 0xff;
            byte[] p = Arrays.copyOfRange(d, 21, len - 7);
            byte[] data = sv8p ? (func == 1 ? new byte[]{(byte) 0x98, 0} : null) : command(func, p);
            if (data != null) out.add(processorReply(d, func, data));
        } else if (sv8p) { // a Frame wrapped by TcpPackage(byte...): payload at 17, or at 16 with a stray byte
            boolean tailAt4 = Arrays.equals(Arrays.copyOfRange(d, len - 4, len), TAIL);
            byte[] frame = tailAt4 ? Arrays.copyOfRange(d, 17, len - 4) : Arrays.copyOfRange(d, 16, len - 5);
            if (refused.contains(frame[2] & 0xff)) out.add(pack(d, 1, KsDevice.reply(1, frame[2] & 0xff, 0, 0)));
            else for (byte[] m : frames.answer(frame)) out.add(pack(d, 1, m));
        }
        return out;
    }

    /** SV16 function: applies a set command and returns its reply data, or answers a query. */
    byte[] command(int func, byte[] p) {
        if (refused.contains(func)) return new byte[]{0};
        switch (func) {
            case 0x01: return new byte[]{(byte) 0xf2, 0};
            case 0x81: return new byte[]{(byte) mode};
            case 0x82: return new byte[]{(byte) resCode, (byte) (resW >> 8), (byte) resW, (byte) (resH >> 8), (byte) resH, (byte) rateIdx};
            case 0x83: {
                byte[] r = new byte[17];
                r[0] = 4;
                for (int i = 0; i < 4; i++) {
                    put16(r, 1 + 4 * i, sizes[i][0]);
                    put16(r, 3 + 4 * i, sizes[i][1]);
                }
                return r;
            }
            case 0x88: return new byte[]{(byte) brightness};
            case 0x89: {
                byte[] r = new byte[153];
                for (int i = 0; i < 8; i++) {
                    System.arraycopy(slots[i], 0, r, 1 + 19 * i, 19);
                    if (u16(slots[i], 4) > 0) r[0]++;
                }
                return r;
            }
            case 0x90: {
                byte[] r = new byte[32];
                for (int i = 0; i < 8; i++) {
                    put16(r, 4 * i, inputs[i][0]);
                    put16(r, 4 * i + 2, inputs[i][1]);
                }
                return r;
            }
            case 0x91: {
                byte[] r = new byte[presetCount];
                for (int i = 0; i < presetCount; i++) r[i] = (byte) (presets.containsKey(i + 1) ? 1 : 0);
                return r;
            }
            case 0x93: return backups.clone();
            case 0x02:
                if (p[0] == 2) {
                    resCode = 255;
                    resW = u16(p, 1);
                    resH = u16(p, 3);
                    rateIdx = p[5];
                } else {
                    resCode = p[1] & 0xff;
                    resW = RESOLUTIONS[resCode - 1][0];
                    resH = RESOLUTIONS[resCode - 1][1];
                    rateIdx = p[2];
                }
                break;
            case 0x03: // cell n from 1, columns outer (as the app sends it); 0x83 gives rows outer
                sizes[mode == 2 ? (p[0] - 1) % 2 * 2 + (p[0] - 1) / 2 : p[0] - 1] = new int[]{u16(p, 1), u16(p, 3)};
                break;
            case 0x07: slots[p[1]][8] = p[0]; break; // (source, window)
            case 0x0b: black = p[0] == 2; break;
            case 0x0d: mode = p[0]; break;
            case 0x0e: reset(); break;
            case 0x0f: slots[p[0]] = p[1] == 1 ? Arrays.copyOfRange(p, 2, 21) : new byte[19]; break;
            case 0x10: presets.put(p[0] & 0xff, copy(slots)); break;
            case 0x11:
                if (!presets.containsKey(p[0] & 0xff)) return new byte[]{0};
                slots = copy(presets.get(p[0] & 0xff));
                break;
            case 0x12: for (int i = 0; i < 8; i++) slots[i] = Arrays.copyOfRange(p, 1 + 19 * i, 20 + 19 * i); break;
            case 0x13: // window order: 1 = to top, 3 = to bottom
                order.remove(Integer.valueOf(p[0]));
                order.add(p[1] == 1 ? order.size() : 0, (int) p[0]);
                break;
            case 0x14: backups[p[0]] = p[1]; break;
            default: return null;
        }
        if (func == 0x02 || func == 0x0d) for (int i = 0; i < 4; i++) sizes[i] = new int[]{resW, resH};
        return new byte[]{(byte) 0xaa};
    }

    static byte[][] copy(byte[][] a) {
        byte[][] c = new byte[a.length][];
        for (int i = 0; i < a.length; i++) c[i] = a[i].clone();
        return c;
    }

    /** Reply to a processor command: func 01 carries its data right after func, others after a BE length. */
    static byte[] processorReply(byte[] req, int func, byte[] data) {
        byte[] inner = new byte[(func == 1 ? 6 : 8) + data.length];
        inner[0] = (byte) 0xe9;
        inner[1] = req[17];
        inner[2] = (byte) func;
        int o = 3;
        if (func != 1) {
            put16(inner, 3, data.length);
            o = 5;
        }
        System.arraycopy(data, 0, inner, o, data.length);
        byte sum = 0;
        for (int i = 0; i < o + data.length; i++) sum += inner[i];
        inner[o + data.length] = sum;
        inner[o + data.length + 1] = 13;
        inner[o + data.length + 2] = 10;
        return pack(req, 1, inner);
    }

    /** head | length (LE, whole frame) | the request's id | type | 01 | payload length (LE) | payload | tail */
    static byte[] pack(byte[] req, int type, byte[] payload) {
        byte[] f = new byte[20 + payload.length];
        System.arraycopy(HEAD, 0, f, 0, 4);
        for (int i = 0; i < 4; i++) f[4 + i] = (byte) (f.length >> (8 * i));
        System.arraycopy(req, 8, f, 8, 4);
        f[12] = (byte) type;
        f[13] = 1;
        f[14] = (byte) payload.length;
        f[15] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 16, payload.length);
        System.arraycopy(TAIL, 0, f, f.length - 4, 4);
        return f;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        SvDevice device = new SvDevice(InetAddress.getByName(args[0]), args.length > 1 && args[1].equalsIgnoreCase("SV8P"));
        device.start();
        System.out.println((device.sv8p ? "SV8P" : "SV16") + " on " + args[0] + ":" + PORT);
        Thread.currentThread().join(); // serve until the process is stopped
    }
}
