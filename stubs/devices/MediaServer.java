/*
 * Stand-in for the media server (server type 0): a WebSocket server on <address>:1702 that speaks
 * the app's JSON messages {"KommanderMsg":..,"identificationID":..,"params":..}. It checks the
 * user name and password it was started with, holds a small project (media libraries with a
 * preset library of type 8, program files, screens, monitors, mute, volume, black screen ...),
 * answers the queries from that project, changes it on each set command (code 1) and pushes the
 * updates the app waits for. Its preview stream (the play URL given at login) is
 * src/main/res/raw/demo_video.mp4, served over HTTP on <address>:1703 as /demo_video.mp4.
 * Not part of the app; for runs and tests on this machine only.
 * Run: MediaServer <address> <user> <password> [supportMode] [role]
 */
package devices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

/**
 * Runs a WebSocket server whose onMessage parses each JSON message, takes the command name from
 * KommanderMsg or else KapolloMsg, and routes it to login for authentication or to handle for
 * everything else; a connection absent from sessions gets code 0 and "not logged in". handle picks
 * its case by the text after the first underscore, reads and changes the project held in Gson
 * trees and fields, and returns the reply data; null means no reply, and a RuntimeException
 * becomes code 0 with its text. Every reply echoes identificationID when the request had one. push
 * sends an update to every logged-in connection, the requester included. onMessage, onClose,
 * handle and drop are synchronized on the server, so socket threads and a caller using handle
 * directly do not interleave changes to sessions or the project. A second HttpServer on VIDEO_PORT
 * serves the preview file, read from disk on each request.
 */
public class MediaServer extends WebSocketServer {
    public static final int PORT = 1702, VIDEO_PORT = 1703;
    static final Gson GSON = new Gson();
    static final int MT_VIDEOFILE = 1, MT_PICTUREFILE = 4, MT_BROWSER = 4096, MT_PREVPLAN = 1 << 17;

    final String user, password;
    public int supportMode = 1, role = 1;
    final CountDownLatch started = new CountDownLatch(1);
    Exception startError;
    /** The device id logged in on each connection. */
    public final Map<WebSocket, String> sessions = new HashMap<>();

    // the project
    public String projectName = "Stand-in project";
    public boolean blackScreen, mute, realMode = true;
    public int volume = 50, lotteryState, userMode = 1, light, contrast, nextId = 1;
    public String outPutingPrePlanId = "", editingPrePlanId = "", selectFile = "";
    public final JsonArray mediaLibs = new JsonArray(), programFiles = new JsonArray(), screens = new JsonArray(), monitors = new JsonArray(),
            schedules = new JsonArray();
    /** The parameters of the last request of each command, e.g. "KommanderMsg_NextPage". */
    public final Map<String, JsonObject> lastParams = new HashMap<>();
    public final JsonObject canvas = obj("x", 0, "y", 0, "w", 1920, "h", 1080, "nx", 0, "ny", 0);
    public final Map<String, JsonObject> playStates = new HashMap<>();
    String thumb;
    HttpServer video;

    public MediaServer(InetAddress address, String user, String password) {
        super(new InetSocketAddress(address, PORT));
        this.user = user;
        this.password = password;
        setReuseAddr(true);
        JsonArray videos = new JsonArray(), plans = new JsonArray();
        videos.add(media("m1", "clip.mp4", MT_VIDEOFILE, 60000));
        videos.add(media("m2", "photo.jpg", MT_PICTUREFILE, 0));
        videos.add(media("m3", "page", MT_BROWSER, 0));
        plans.add(media("p1", "Preset 1", MT_PREVPLAN, 0));
        plans.add(media("p2", "Preset 2", MT_PREVPLAN, 0));
        mediaLibs.add(obj("MediaGroup", "Materials", "MediaGrouptype", 1, "data", videos));
        mediaLibs.add(obj("MediaGroup", "Presets", "MediaGrouptype", 8, "data", plans));
        programFiles.add(file(videos.get(0).getAsJsonObject(), 0, 0, 960, 540));
        programFiles.add(file(videos.get(1).getAsJsonObject(), 960, 0, 960, 540));
        screens.add(file(obj("id", "s1", "name", "Screen 1", "type", 0), 0, 0, 1920, 1080));
        monitors.add(obj("position", "0,0", "guid", "mon1", "name", "Monitor 1", "type", true, "isclose", false));
        outPutingPrePlanId = editingPrePlanId = "p1";
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject media(String id, String name, int type, long duration) {
        return obj("id", id, "name", name, "type", type, "duration", duration, "url", "", "onlyPublish", false,
                "isInsert", false, "isGroup", false);
    }

    JsonObject file(JsonObject media, int x, int y, int w, int h) {
        JsonObject f = obj("id", "f" + nextId++, "media", media, "name", media.get("name").getAsString(), "volume", 50, "bMute", false);
        f.add("dstRect", rect(x, y, w, h));
        return f;
    }

    static JsonObject rect(float x, float y, float w, float h) {
        return obj("leftTop.x", x, "leftTop.y", y, "rightTop.x", x + w, "rightTop.y", y,
                "leftBottom.x", x, "leftBottom.y", y + h, "rightBottom.x", x + w, "rightBottom.y", y + h);
    }

    JsonObject findFile(String id) {
        for (JsonElement e : programFiles) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    JsonObject findMedia(JsonArray list, String id) {
        for (JsonElement e : list) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("id") && m.get("id").getAsString().equals(id)) return m;
            if (m.has("data") && m.get("data").isJsonArray()) {
                JsonObject found = findMedia(m.getAsJsonArray("data"), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    JsonObject playState(String id) {
        return playStates.computeIfAbsent(id, k -> obj("curPos", 0, "duration", 60000, "state", 0));
    }

    @Override
    public void start() {
        try {
            video = HttpServer.create(new InetSocketAddress(getAddress().getAddress(), VIDEO_PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        video.createContext("/demo_video.mp4", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("src/main/res/raw/demo_video.mp4"));
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        video.start();
        super.start();
        // Unlike WebSocketServer.start, which only launches the server thread and returns, this
        // override blocks for up to five seconds until onStart or onError counts down the latch.
        // It throws if a start error was recorded, and returns quietly if the time runs out with
        // neither.
        try {
            started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        if (startError != null) throw new IllegalStateException(startError);
    }

    /**
     * WebSocketServer has no close of its own. This stops the HTTP server at once, then calls stop
     * with a 1000 ms timeout. It assumes start has already set video; otherwise video.stop throws
     * a NullPointerException.
     */
    public void close() throws InterruptedException {
        video.stop(0);
        stop(1000);
    }

    /** The link drops (no close handshake): every connection ends abnormally, code 1006. */
    public synchronized void drop() {
        // The library's close would run the closing handshake. closeConnection on the
        // WebSocketImpl ends each connection directly with 1006, so clients see an abnormal drop.
        // onClose still runs for each and removes its session.
        for (WebSocket c : getConnections()) ((org.java_websocket.WebSocketImpl) c).closeConnection(1006, "link dropped");
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        // The library passes a null connection for errors not tied to one socket, such as a failed
        // bind at start. Recording the error and counting down lets the blocked start return and
        // throw.
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            ex.printStackTrace();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sessions.remove(conn);
    }

    void push(String cmd, JsonElement data) {
        JsonObject msg = obj("KommanderMsg", cmd);
        msg.add("data", data);
        for (WebSocket c : sessions.keySet()) c.send(msg.toString());
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
        String cmd = msg.has("KommanderMsg") ? msg.get("KommanderMsg").getAsString() : msg.get("KapolloMsg").getAsString();
        JsonObject p = msg.has("params") && msg.get("params").isJsonObject() ? msg.getAsJsonObject("params") : new JsonObject();
        JsonElement data;
        int code = 1;
        lastParams.put(cmd, p);
        if (cmd.equals("KommanderMsg_Authentication")) {
            data = login(conn, p);
            if (data.getAsJsonObject().has("error")) code = 0;
        } else if (!sessions.containsKey(conn)) {
            code = 0;
            data = obj("msg", "not logged in");
        } else {
            try {
                data = handle(cmd, p);
            } catch (RuntimeException e) { // a request this project cannot carry out
                code = 0;
                data = obj("msg", e.toString());
            }
        }
        if (data == null) return;
        JsonObject reply = obj("KommanderMsg", cmd, "code", code);
        if (msg.has("identificationID")) reply.add("identificationID", msg.get("identificationID"));
        reply.add("data", data);
        conn.send(reply.toString());
    }

    /** Checks the account; a login from another device is refused unless it seizes the session. */
    JsonObject login(WebSocket conn, JsonObject p) {
        String u = p.has("username") && !p.get("username").isJsonNull() ? p.get("username").getAsString() : "";
        String pw = p.has("password") && !p.get("password").isJsonNull() ? p.get("password").getAsString() : "";
        String deviceId = p.has("deviceid") ? p.get("deviceid").getAsString() : "";
        if (!u.equals(user) || !pw.equals(password)) return obj("error", 1, "msg", "wrong user name or password");
        for (Map.Entry<WebSocket, String> s : sessions.entrySet()) {
            if (s.getValue().equals(deviceId) || s.getKey() == conn) continue;
            if (!p.has("seize") || !p.get("seize").getAsBoolean()) return obj("error", 2, "deviceid", s.getValue());
            s.getKey().send(obj("KommanderMsg", "KommanderMsg_DisconnectWebSocket", "data", obj("discode", 3, "deviceid", deviceId)).toString());
        }
        sessions.entrySet().removeIf(s -> s.getKey() != conn && !s.getValue().equals(deviceId));
        sessions.put(conn, deviceId);
        return obj("protocolVersion", "1.0", "productName", "MediaServer", "serverName", "Stand-in media server",
                "playUrl", "http://" + getAddress().getAddress().getHostAddress() + ":" + VIDEO_PORT + "/demo_video.mp4", "supportMode", supportMode, "role", role,
                "showUpdate", false, "showPreediting", true, "homePageSwitch", false, "isNotTimeLine", false);
    }

    /**
     * Answers one command from the project, changing it first for set commands. Null: no reply.
     * Also the server's own operator: a command given here changes the project and pushes as well.
     */
    public synchronized JsonElement handle(String cmd, JsonObject p) {
        String id = p.has("id") ? p.get("id").getAsString() : null;
        JsonObject f = id == null ? null : findFile(id);
        switch (cmd.substring(cmd.indexOf('_') + 1)) {
            case "ProjectInfo": return obj("projectName", projectName);
            case "GetMediaLibs": return mediaLibs;
            case "GetPrePlanUsingMark": return obj("outPutingPrePlanId", outPutingPrePlanId, "editingPrePlanId", editingPrePlanId);
            case "GetBlackScreen": return obj("blackscreen", blackScreen);
            case "GetViewCanvasInfo": return canvas;
            case "UpdateProgFileList": return programFiles;
            case "UpdateScreenList": return screens;
            case "Monitors": return monitors;
            case "GetPretidingMode": return obj("realMode", realMode);
            case "GetLotteryState": return obj("state", lotteryState);
            case "GetCurSelectFile": return obj("id", selectFile);
            case "GetUserMode": return obj("userMode", userMode);
            case "GetScreenContrastLight": return obj("light", light, "contrast", contrast);
            case "GetCentreControlPublicConfiger": return obj("name", projectName, "logo", "");
            case "GetSchedule": return schedules;
            case "GetThumbnailImage": return obj("image", thumbnail());
            case "GetProgFileVolume": return obj("volume", f == null ? 0 : f.get("volume").getAsInt());
            case "GetProgFileMute": return obj("bMute", f != null && f.get("bMute").getAsBoolean());
            case "GetProgFilePlayState": return playState(id);
            case "Mute":
                if (p.has("mute")) push(cmd, obj("mute", mute = p.get("mute").getAsBoolean()));
                return obj("mute", mute);
            case "Volume":
                if (p.has("volume")) push(cmd, obj("volume", volume = p.get("volume").getAsInt()));
                return obj("volume", volume);
            case "UpdateBlackScreen":
                blackScreen = p.get("blackscreen").getAsBoolean();
                push(cmd, obj("blackscreenSwitching", false, "blackscreen", blackScreen));
                break;
            case "SetPretidingMode":
                push(cmd, obj("realMode", realMode = p.get("realMode").getAsBoolean()));
                break;
            case "SetCurSelectFile":
                push(cmd, obj("id", selectFile = id));
                break;
            case "SetProgFileMute":
                if (f != null) f.add("bMute", p.get("bMute"));
                push(cmd, obj("id", id, "bMute", p.get("bMute").getAsBoolean()));
                break;
            case "SetProgFileVolume":
                if (f != null) f.add("volume", p.get("volume"));
                break;
            case "SetProgFilePlayState":
                playState(id).add("state", p.get("playState"));
                break;
            case "Play": case "Pause": case "Stop":
                int state = cmd.endsWith("Play") ? 1 : cmd.endsWith("Pause") ? 2 : 3;
                for (JsonElement e : programFiles) playState(e.getAsJsonObject().get("id").getAsString()).addProperty("state", state);
                break;
            case "ProgFileSeek":
                playState(id).addProperty("curPos", Long.parseLong(p.get("pos").getAsString()));
                break;
            case "DeleteProgFile":
                if (f != null) programFiles.remove(f);
                push(cmd, obj("id", id));
                break;
            case "ClearFileOnCanvas":
                programFiles.asList().clear();
                push("KommanderMsg_UpdateProgFileList", programFiles);
                break;
            case "DropFile": {
                JsonObject m = findMedia(mediaLibs, id);
                if (m == null) return obj("msg", "no such media");
                float w = 960, h = 540, x = p.get("x-ratio").getAsFloat() * 1920 - w / 2, y = p.get("y-ratio").getAsFloat() * 1080 - h / 2;
                programFiles.add(file(m, (int) x, (int) y, (int) w, (int) h));
                push("KommanderMsg_UpdateProgFileList", programFiles);
                break;
            }
            case "ReplaceWindowsForWindows": {
                JsonObject m = findMedia(mediaLibs, p.get("mediaId").getAsString()), target = findFile(p.get("windowsId").getAsString());
                if (m != null && target != null) target.add("media", m);
                push("KommanderMsg_UpdateProgFileList", programFiles);
                break;
            }
            case "LayerAdjust":
                if (f != null) {
                    int i = programFiles.asList().indexOf(f), to = new int[]{0, 0, programFiles.size() - 1, i + 1, i - 1}[p.get("layerAdjust").getAsInt()];
                    if (to >= 0 && to < programFiles.size()) programFiles.asList().add(to, programFiles.asList().remove(i));
                }
                break;
            case "filePositionChanged":
                if (f != null) for (String k : p.keySet()) if (k.contains(".")) f.getAsJsonObject("dstRect").add(k, p.get(k));
                break;
            case "UpdateViewCanvasInfo":
                canvas.add("x", p.get("cavasXOffset"));
                canvas.add("y", p.get("cavasYOffset"));
                push(cmd, canvas);
                break;
            case "CanvasScaleChanged":
                // zooming in (+1) shows a smaller part of the canvas
                float scale = p.get("scaleAdd").getAsInt() > 0 ? 1 / 1.1f : 1.1f;
                canvas.addProperty("w", Math.round(canvas.get("w").getAsInt() * scale));
                canvas.addProperty("h", Math.round(canvas.get("h").getAsInt() * scale));
                push("KommanderMsg_UpdateViewCanvasInfo", canvas);
                break;
            case "SetBrowserUrl": {
                JsonObject m = findMedia(mediaLibs, id);
                if (m != null) m.add("url", p.get("url"));
                for (JsonElement e : programFiles) {
                    JsonObject fm = e.getAsJsonObject().getAsJsonObject("media");
                    if (fm.get("id").getAsString().equals(id)) fm.add("url", p.get("url"));
                }
                push(cmd, obj("id", id, "url", p.get("url").getAsString()));
                break;
            }
            case "PlayPrePlan":
                if (findMedia(mediaLibs, id) == null) throw new IllegalArgumentException("no such preplan " + id);
                outPutingPrePlanId = id;
                if (!p.has("onlySetReal") || !p.get("onlySetReal").getAsBoolean()) editingPrePlanId = id;
                push("KommanderMsg_UpdatePrePlanUsingMark", obj("outPutingPrePlanId", outPutingPrePlanId, "editingPrePlanId", editingPrePlanId));
                break;
            case "UpdatePreplan":
                editingPrePlanId = id;
                break;
            case "AddPreplan": {
                JsonObject plan = media("p" + nextId++, p.get("name").getAsString(), MT_PREVPLAN, 0);
                for (JsonElement lib : mediaLibs)
                    if (lib.getAsJsonObject().get("MediaGrouptype").getAsInt() == 8) lib.getAsJsonObject().getAsJsonArray("data").add(plan);
                return plan;
            }
            case "UpdateLotteryState":
                push(cmd, obj("state", lotteryState = lotteryState == 1 ? 2 : 1));
                return obj("state", lotteryState);
            case "EnableAllMonitor":
                for (JsonElement e : monitors) e.getAsJsonObject().addProperty("isclose", !p.get("bOpen").getAsBoolean());
                break;
            case "UpdateUserMode":
                userMode = p.get("userMode").getAsInt();
                break;
            case "SetScreenLight":
                light = p.get("light").getAsInt();
                break;
            case "SetScreenContrast":
                contrast = p.get("contrast").getAsInt();
                break;
            case "RoleChange": case "LoginMode":
                return null;
        }
        return new JsonObject();
    }

    /** A small grey picture, as base64 PNG, for every media thumbnail. */
    String thumbnail() {
        if (thumb == null) {
            try {
                BufferedImage img = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) img.setRGB(x, y, 0x808080);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                thumb = Base64.getEncoder().encodeToString(out.toByteArray());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return thumb;
    }

    public static void main(String[] args) throws Exception {
        MediaServer server = new MediaServer(InetAddress.getByName(args[0]), args[1], args[2]);
        if (args.length > 3) server.supportMode = Integer.parseInt(args[3]);
        if (args.length > 4) server.role = Integer.parseInt(args[4]);
        server.start();
        System.out.println("MediaServer on " + args[0] + ":" + PORT);
    }
}
