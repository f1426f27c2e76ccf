/*
 * Stand-in for a KEX video processor (server type 10): JSON over UDP on <address>:1702, one request
 * array [{"cmd":..,"object":..}] per datagram and one JSON object back, plus a TCP listener on 1702
 * that only accepts (the app's probe). It answers connect, the layout gets (input, screen, window,
 * preset) and getnet from its state, and applies the set commands (swsrc, open, move, close, layer,
 * common screen, load/save/rename preset, net, factory) answering {"rsp":"OK"} ({"data":{"windowUID"}}
 * for open). Not part of the app; for runs and tests on this machine only.
 * Run: KexDevice <address> [device type name, default KEX; KH8/KH14 see the screen as one user screen]
 */
package devices;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KexDevice implements Closeable {
    public static final int PORT = 1702;

    final InetAddress address;
    public final String typeName;
    DatagramSocket socket;
    ServerSocket probe;

    // state: 2 input slots of 2 channels, one screen of 2x1 ports, its windows, presets, network
    public int nextUid, activePresetId;
    public final JsonArray inputs = new JsonArray();
    public JsonObject screen;
    public List<JsonObject> windows;
    public final Map<Integer, JsonObject> presets = new TreeMap<>();
    public JsonObject net;

    public KexDevice(InetAddress address, String typeName) {
        this.address = address;
        this.typeName = typeName;
        for (int slot = 1; slot <= 2; slot++) {
            JsonArray chans = new JsonArray();
            for (int ch = 1; ch <= 2; ch++)
                chans.add(parse("{\"id\":" + ch + ",\"resolW\":1920,\"resolH\":1080,\"framerate\":60,\"type\":11,\"cropNum\":1,"
                        + "\"name\":\"IN" + slot + "-" + ch + "\",\"monitorArr\":[" + ((slot - 1) * 2 + ch) + "],"
                        + "\"cropArr\":[{\"id\":1,\"x\":0,\"y\":0,\"w\":1920,\"h\":1080,\"name\":\"full\"}]}"));
            JsonObject in = parse("{\"slot\":" + slot + ",\"type\":11}");
            in.add("chanArr", chans);
            inputs.add(in);
        }
        reset();
    }

    public KexDevice(InetAddress address) {
        this(address, "KEX");
    }

    void reset() {
        screen = parse("{\"screenId\":1,\"col\":2,\"row\":1,\"portArr\":[[1920,1080],[1920,1080]],\"bright\":50,\"black\":0,\"freeze\":0,\"name\":\"Screen 1\"}");
        windows = new ArrayList<>();
        nextUid = 1;
        open(parse("{\"slot\":1,\"channel\":1,\"crop\":0}"), parse("{\"x\":0,\"y\":0,\"w\":1920,\"h\":1080}"));
        presets.clear();
        activePresetId = 0;
        net = parse("{\"ip\":\"" + address.getHostAddress() + "\",\"netmask\":\"255.0.0.0\",\"gateway\":\"127.0.0.1\"}");
    }

    static JsonObject parse(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    JsonObject open(JsonObject source, JsonObject position) {
        int id = 1;
        for (JsonObject w : windows) id = Math.max(id, w.get("windowId").getAsInt() + 1);
        JsonObject w = parse("{\"windowId\":" + id + ",\"windowUID\":" + nextUid++ + ",\"name\":\"W" + id + "\",\"layer\":0}");
        w.add("crop", parse("{\"x\":0,\"y\":0,\"w\":1920,\"h\":1080}"));
        w.add("position", position);
        w.add("source", source);
        windows.add(w);
        return w;
    }

    public void start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(address, PORT));
        probe = new ServerSocket();
        probe.setReuseAddress(true);
        probe.bind(new InetSocketAddress(address, PORT));
        thread(this::udpLoop);
        thread(this::probeLoop);
    }

    static void thread(Runnable r) {
        Thread t = new Thread(r, "KexDevice");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() throws IOException {
        if (socket != null) socket.close();
        if (probe != null) probe.close();
    }

    void probeLoop() {
        while (!probe.isClosed()) {
            try {
                probe.accept().close(); // accepted: the app takes the address for a KEX
            } catch (IOException ignored) {
            }
        }
    }

    void udpLoop() {
        byte[] buf = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                String req = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                byte[] out = answer(req).toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    JsonObject ok() {
        return parse("{\"rsp\":\"OK\"}");
    }

    JsonObject rsp(JsonElement value) {
        JsonObject r = new JsonObject();
        r.add("rsp", value);
        return r;
    }

    JsonObject window(JsonObject c) {
        for (JsonObject w : windows) if (w.get("windowId").getAsInt() == c.get("windowId").getAsInt()) return w;
        return null;
    }

    /** Handles one request; answers from the state, after changing it for set commands. */
    synchronized JsonObject answer(String request) {
        JsonObject c = JsonParser.parseString(request).getAsJsonArray().get(0).getAsJsonObject();
        String cmd = c.get("cmd").getAsString(), object = c.has("object") ? c.get("object").getAsString() : "";
        if (c.has("screenId") && c.get("screenId").getAsInt() > 1) return parse("{\"rsp\":\"no such screen\"}");
        switch (cmd + " " + object) {
            case "connect device": return rsp(parse("{\"type\":\"" + typeName + "\"}"));
            case "getnet device": return rsp(net);
            case "get input": {
                JsonObject r = parse("{\"monitorColNum\":8,\"monitorRowNum\":6}");
                r.add("inputArr", inputs);
                return rsp(r);
            }
            case "get screen": {
                JsonObject r = new JsonObject();
                r.add("screenArr", new JsonArray());
                r.getAsJsonArray("screenArr").add(screen);
                return rsp(r);
            }
            case "get userScreen": { // KH8/KH14: the screen as one user screen of its whole size
                JsonObject u = parse("{\"userScreenId\":1,\"userType\":0}");
                JsonArray ports = screen.getAsJsonArray("portArr");
                int col = screen.get("col").getAsInt(), w = 0, h = 0;
                for (int i = 0; i < ports.size(); i++) {
                    if (i < col) w += ports.get(i).getAsJsonArray().get(0).getAsInt();
                    if (i % col == 0) h += ports.get(i).getAsJsonArray().get(1).getAsInt();
                }
                u.addProperty("totalWidth", w);
                u.addProperty("totalHeight", h);
                for (String k : Arrays.asList("black", "freeze", "name")) u.add(k, screen.get(k));
                JsonObject r = new JsonObject();
                r.add("userScreenArr", new JsonArray());
                r.getAsJsonArray("userScreenArr").add(u);
                return rsp(r);
            }
            case "get window":
            case "get userWindow": {
                JsonObject r = parse("{\"windowNum\":" + windows.size() + "}");
                JsonArray arr = new JsonArray();
                for (int i = 0; i < windows.size(); i++) {
                    JsonObject w = windows.get(i);
                    w.addProperty("layer", i + 1);
                    if (object.equals("userWindow")) (w = w.deepCopy()).add("userWindowId", w.get("windowId"));
                    arr.add(w);
                }
                r.add("windowArr", arr);
                return rsp(r);
            }
            case "get preset": {
                JsonObject r = parse("{\"activePresetId\":" + activePresetId + "}");
                JsonArray arr = new JsonArray();
                for (JsonObject p : presets.values()) arr.add(parse("{\"presetId\":" + p.get("presetId") + ",\"name\":" + p.get("name") + "}"));
                r.add("presetArr", arr);
                return rsp(r);
            }
            case "open window": {
                JsonObject r = ok();
                r.add("data", parse("{\"windowUID\":" + open(c.getAsJsonObject("source"), c.getAsJsonObject("position")).get("windowUID") + "}"));
                return r;
            }
            case "swsrc window":
            case "move window":
            case "layer window": {
                JsonObject w = window(c);
                if (w == null) return parse("{\"rsp\":\"no such window\"}");
                if (cmd.equals("swsrc")) w.add("source", c.get("source"));
                if (cmd.equals("move")) w.add("position", c.get("position"));
                if (cmd.equals("layer")) {
                    windows.remove(w);
                    windows.add(c.get("action").getAsInt() == 2 ? windows.size() : 0, w);
                }
                return ok();
            }
            case "close window":
                if (c.get("windowId").getAsInt() == 0) windows.clear();
                else if (!windows.remove(window(c))) return parse("{\"rsp\":\"no such window\"}");
                // window ids stay 1..n: those above the closed one move down (the windowUID stays)
                for (JsonObject w : windows)
                    if (w.get("windowId").getAsInt() > c.get("windowId").getAsInt()) w.addProperty("windowId", w.get("windowId").getAsInt() - 1);
                return ok();
            case "common screen":
                screen.add(c.get("action").getAsInt() == 3 ? "black" : "freeze", c.get("value"));
                return ok();
            case "save preset": {
                int id = c.get("presetId").getAsInt();
                JsonObject p = parse("{\"presetId\":" + id + "}");
                p.addProperty("name", c.has("presetName") ? c.get("presetName").getAsString() : "Preset " + id);
                JsonArray saved = new JsonArray();
                for (JsonObject w : windows) saved.add(w.deepCopy());
                p.add("windows", saved);
                presets.put(id, p);
                return ok();
            }
            case "rename preset": {
                JsonObject p = presets.get(c.get("presetId").getAsInt());
                if (p == null) return parse("{\"rsp\":\"no such preset\"}");
                p.add("name", c.get("presetName"));
                return ok();
            }
            case "load preset": {
                JsonObject p = presets.get(c.get("presetId").getAsInt());
                if (p == null) return parse("{\"rsp\":\"no such preset\"}");
                windows = new ArrayList<>();
                for (JsonElement w : p.getAsJsonArray("windows")) windows.add(w.getAsJsonObject().deepCopy());
                activePresetId = p.get("presetId").getAsInt();
                return ok();
            }
            case "net device":
                for (String k : Arrays.asList("ip", "netmask", "gateway")) net.add(k, c.get(k));
                return ok();
            case "factory device":
                reset();
                return ok();
            default:
                return parse("{\"rsp\":\"unknown command\"}");
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        KexDevice device = new KexDevice(InetAddress.getByName(args[0]), args.length > 1 ? args[1] : "KEX");
        device.start();
        System.out.println("KexDevice " + device.typeName + " on " + args[0] + ":" + PORT);
        Thread.currentThread().join(); // serve until the process is stopped
    }
}
