/*
 * Talks to a video-wall controller over UDP using JSON command strings, with one request and one
 * reply at a time, and loads the controller's inputs, screens, windows and presets into KSData. A
 * caller's thread sends a datagram through sendCommand and blocks on a latch. Meanwhile a
 * background thread running run() receives datagrams and hands each one to the current listener,
 * which stores the reply text and releases the latch. The socket, the listener and the running
 * flag are the state those two threads share; close() or a timeout drops the socket, and the next
 * send opens a new one with a new receive thread. Public methods wrap the blocking calls in RxJava
 * Observables that work on the io scheduler and deliver on the Android main thread.
 * loadLayoutAsync reads the product name from KSData.getCurrent().server, so a current server must
 * be in place before it runs.
 */
package com.jalrotro.kommander.http;

import app.command.CommandJson;
import app.result.OptionalValue;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import logging.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.cmd.model.Source.InputType;
import com.jalrotro.kommander.cmd.model.WindowCell;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KsNameModel;
import com.jalrotro.kommander.model.Preset;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UdpCommandClient implements Runnable, Closeable {

    /**
     * The current socket. sendCommand replaces it with a new one after close() clears it, and the
     * receive thread compares against it to know when it has been superseded.
     */
    DatagramSocket socket;

    /**
     * True when the client was built with a null ip; the send-for-result methods then complete
     * without emitting anything.
     */
    final boolean disabled;

    public int sequence = 0;

    private InetSocketAddress address;

    private interface ResponseListener {

        void onResponse(byte[] response);
    }

    /**
     * Receive buffer reused for every datagram; the socket cuts any reply longer than 32768 bytes
     * to that size.
     */
    byte[] buffer = new byte[32768];

    /**
     * Callback for the single pending request. It is volatile because sendCommand sets and clears
     * it while the receive thread reads it.
     */
    volatile ResponseListener listener = null;

    /**
     * Set by the receive thread when it starts and cleared by close(); sendCommand starts a new
     * thread while it is false.
     */
    private boolean running = false;

    private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();

    SparseArray sparseCache = new SparseArray();

    /**
     * Sends cmd and blocks up to two seconds for the next datagram, returning it as text. If the
     * socket is missing or closed, a new one is opened first. On timeout the socket is closed,
     * which also ends the receive thread, and KommanderError(-3) is thrown; the next call then
     * starts over with a fresh socket.
     */
    private synchronized String sendCommand(String cmd) throws IOException {
        DatagramSocket socket = this.socket;
        if (socket == null || socket.isClosed()) {
            this.socket = new DatagramSocket();
        }
        if (!running) {
            new Thread(this).start();
        }
        final CountDownLatch clientPacket = new CountDownLatch(1);
        final WSClient.CallState callState = new WSClient.CallState();
        // The listener is set before the packet is sent so that a fast reply is not lost. Only one
        // request is tracked at a time, and calls wait for any pending one to finish.
        listener = response -> storeReply(callState, clientPacket, response);

        // The bytes use the platform default charset, the same one storeReply uses to decode the
        // reply.
        byte[] buf = cmd.getBytes();
        Logger.log("send", buf.length, cmd);
        DatagramPacket pack = new DatagramPacket(buf, buf.length,address.getAddress(),address.getPort());
        this.socket.send(pack);

        try {
            // Any datagram that arrives while this listener is set counts as the reply, whether or
            // not it answers this command.
            if (!clientPacket.await(2, TimeUnit.SECONDS)) {
                // Closing here makes run() leave its loop, and the next call opens a new socket,
                // so a late reply sent to the old socket is not taken as the reply to the next
                // command.
                close();
                throw new KommanderError(-3);
            }
        } catch (InterruptedException e) {
            // An interrupt (the caller was disposed) ends the call: no reply is made up from it.
            Logger.log(e);
            throw new java.io.InterruptedIOException();
        } finally {
            // Cleared in every case, so datagrams that arrive with no request pending are dropped
            // by dispatchPacket.
            listener = null;

        }

        return (String) callState.result;

    }

    /**
     * Sends the command a second time when the first attempt times out, so a caller can wait about
     * four seconds before the second KommanderError. Other errors pass straight through.
     */
    private String sendCommandWithRetry(String cmd) throws IOException {
        try {
            return sendCommand(cmd);
        } catch (KommanderError ignored) {
            return sendCommand(cmd);
        }
    }

    /**
     * Runs on the receive thread. The result is written before countDown, and the latch makes it
     * visible to the waiting sender.
     */
    private static void storeReply(final WSClient.CallState callState, final CountDownLatch clientPacket, final byte[] json) {
        callState.result = new String(json);
        Logger.log("receive", json.length, callState.result);
        clientPacket.countDown();
    }

    /**
     * 连接服务器并获取服务器类型，但此处并不加载服务器端的信息
     */
    private static void connectServer(String ip, Context context, ObservableEmitter emitter) {
        // The port is always 1702. An existing server known to KommanderMgr for this ip is reused;
        // otherwise a new one is made.
        UdpCommandClient client = new UdpCommandClient(ip, 1702);

        KServer server = KommanderMgr.getInstance().findServerByIp(ip);
        if (server == null) {
            server = new KServer();
            server.setIp(ip);
        }
        // The play URL is built from the ip alone, on port 19800.
        server.setPlayUrl("http://" + ip + ":19800/live/brz.flv");
        try {
            fetchServerName(client, server);
        } catch (Exception e) {
            // On failure the client is closed and the error is emitted; RxJava ignores the later
            // onComplete because the emitter has already terminated.
            client.close();
            emitter.onError(e);
            emitter.onComplete();
            return;
        }
        // The client is attached to the server only after the name request succeeds.
        server.setObj(client);
        KSData.select(server);

        emitter.onNext(OptionalValue.of(server));

        emitter.onComplete();
    }

    /**
     * Marks the connected server with mode type 1 and passes the same value on unchanged.
     */
    private static ObservableSource toFlow(OptionalValue value) {
        KServer kServer = (KServer) value.get();
        kServer.setModeType(1);
        return Observable.just(value);
    }

    /**
     * Sends once without retry and emits true only when the reply's rsp field is the string "OK".
     * Any other rsp value becomes a KommanderError carrying that text, which Observable.create
     * turns into onError, as it does a timeout or parse failure.
     */
    private void sendCheckOk(String func, ObservableEmitter emitter) throws IOException, JSONException {
        if (disabled) {
            emitter.onComplete();
            return;
        }
        String string = sendCommand(func);
        Logger.log(string);
        JSONObject jsonObject = new JSONObject(string);
        String rsp = jsonObject.getString("rsp");

        if ("OK".equals(rsp)) {
            emitter.onNext(true);
            emitter.onComplete();
        } else {
            throw new KommanderError(rsp);
        }
    }

    /**
     * 发送命令，并取服务器的返回值
     *
     * @param cmd 发送给服务器的命令
     */
    private void sendForObject(String cmd, ObservableEmitter emitter) throws IOException, JSONException {
        // Follows the same rules as sendCheckOk (no retry, and rsp must be "OK"), but emits the
        // whole reply object instead of true, so the caller can read fields beside rsp.
        if (disabled) {
            emitter.onComplete();
            return;
        }
        String string = sendCommand(cmd);
        Logger.log(string);
        JSONObject rsp_root = new JSONObject(string);

        String rsp = rsp_root.getString("rsp");
        if ("OK".equals(rsp)) {
            emitter.onNext(rsp_root);
            emitter.onComplete();
        } else {
            throw new KommanderError(rsp);
        }
    }

    /**
     * Maps the controller's numeric input type to an InputType; any code not listed, such as 21,
     * falls to DEFAULT. Several codes share a type: for example, 12 and 13 both give DVI, and 24
     * to 26 and 80 to 83 all give NET. Each code appears once, so the nesting of the switches does
     * not change the result.
     */
    private static Source.InputType toInputType(int type) {
        switch (type) {
            case 40:
                return Source.InputType.CVBS;
            case 100:
                return Source.InputType.IP;
            default:
                switch (type) {
                    case 11:
                        return InputType.HDMI;
                    case 12:
                    case 13:
                        return InputType.DVI;
                    case 14:
                        return InputType.VGA;
                    case 15:
                    case 16:
                        return InputType.SDI;
                    case 17:
                        return InputType.YPBPR;
                    case 18:
                        return InputType.SVIDEO;
                    case 19:
                        return InputType.DP;
                    case 20:
                        return InputType.FIBER;
                    default:
                        switch (type) {
                            case 22:
                                return InputType.USB;
                            case 23:
                                return InputType.HS;
                            case 24:
                            case 25:
                            case 26:
                                return InputType.NET;
                            default:
                                switch (type) {
                                    case 51:
                                        return InputType.HD4K;
                                    case 53:
                                        return InputType.HDMI4K30;
                                    case 54:
                                    case 55:
                                        return InputType.HDMI4K;
                                    case 56:
                                        return InputType.HD4K30;
                                    case 57:
                                        return InputType.HD4K;
                                    case 50:
                                        return InputType.DP4K;
                                    case 52:
                                        return InputType.DP4K30;
                                    default:
                                        switch (type) {
                                            case 80:
                                            case 81:
                                            case 82:
                                            case 83:
                                                return InputType.NET;
                                            default:
                                                return InputType.DEFAULT;
                                        }
                                }
                        }
                }
        }
    }

    /**
     * 发送获取服务器类型的命令
     *
     * @throws IOException   网络错误
     * @throws JSONException JSON解析出现问题
     */
    private static void fetchServerName(UdpCommandClient client, KServer server) throws IOException, JSONException {
        // Uses a single attempt, so a timeout fails the connection; a null reply leaves the server
        // unchanged.
        String jsonString = client.sendCommand(CommandJson.connectJson());
        if (jsonString == null) return;
        JSONObject rspJson = new JSONObject(jsonString);
        // Type 10 is set for every server that answers.
        server.setType(10);
        // The model (product name) comes from rsp.type, and "KEX" is used when it is absent.
        server.setProductName(rspJson.optJSONObject("rsp").optString("type", "KEX"));
    }

    /**
     * Orders by ascending layer value. For orders 3 and 1 the result is 2, so the layer with order
     * 1 sorts first and the highest layer ends last.
     */
    private static int compareWindowsByLayer(Layer o1, Layer o2) {
        return o1.order - o2.order;
    }

    /**
     * Same ordering, used for the user-screen windows.
     */
    private static int compareUserWindowsByLayer(Layer o1, Layer o2) {
        return o1.order - o2.order;
    }

    /**
     * Loads the full layout of the current server in a fixed order: inputs, then either physical
     * screens or user screens with their windows, then presets, writing each into
     * KSData.getCurrent() as it goes. Every request goes through sendCommandWithRetry. Any failure
     * stops the load through onError and leaves the parts already stored in place. Emits true once
     * at the end.
     */
    private void loadScreenLayout(ObservableEmitter emitter) throws IOException, JSONException {
        int mode = 0;
        String serverName = KSData.getCurrent().server.getProductName();
        // Servers named KH8 or KH14 use mode 1 (userScreen and userWindow objects); all others use
        // mode 0 (screen and window objects). A switch on a null product name throws.
        switch (serverName) {
            case "KH8":
            case "KH14":
                mode = 1;
                break;
            default:
                break;
        }

        KsNameModel data = new KsNameModel();
        // The name model is installed before loading, so names are added into it as they are read.
        KSData.getCurrent().setNameModel(data);

        SparseArray<SparseArray<String>> groupWnd = new SparseArray<>();
        // Slot 0 of winInfo holds window names, keyed by screen id and then by window flag.
        data.winInfo.put(0, groupWnd);
        String wndRspStr = sendCommandWithRetry("[{\"cmd\":\"get\",\"object\":\"input\",\"slot\":0}]");
        JSONObject wndRoot = new JSONObject(wndRspStr).getJSONObject("rsp");
        JSONArray inputArr = wndRoot.getJSONArray("inputArr");
        List<List<Source>> mInputs = new ArrayList<>(inputArr.length());
        // The wall size defaults to 8 columns by 6 rows when the reply omits it.
        KSData.getCurrent().maxCols = wndRoot.optInt("monitorColNum", 8);
        KSData.getCurrent().maxRows = wndRoot.optInt("monitorRowNum", 6);
        KSData.getCurrent().sourceTable = mInputs;
        // g walks the reply array while groupIt tracks the index mInputs will reach next, so that
        // the list index equals slot minus one.
        for (int g = 0, groupIt = 0; g < inputArr.length(); g++, groupIt++) {
            JSONObject jsonObject = inputArr.getJSONObject(g);
            int s = jsonObject.getInt("slot");
            // 补齐空缺的插槽
            while (groupIt < s - 1) {
                List<Source> sources = new ArrayList<>();
                mInputs.add(sources);
                groupIt++;
            }

            int type = jsonObject.getInt("type");
            JSONArray inputArray = jsonObject.getJSONArray("chanArr");

            List<Source> sources = new ArrayList<>(inputArray.length());
            mInputs.add(sources);
            for (int i = 0; i < inputArray.length(); i++) {
                JSONObject input = inputArray.getJSONObject(i);
                Source source = new Source();
                sources.add(source);

                // start holds the zero-based slot and end the zero-based channel id, the same pair
                // used as keys in sourceInfo.
                source.start = s - 1;
                source.end = input.getInt("id") - 1;
                source.width = input.getInt("resolW");
                source.height = input.getInt("resolH");
                source.flag = input.getInt("framerate");
                source.type = toInputType(input.getInt("type")).ordinal();
                source.count = input.getInt("cropNum");

                // cells is left unset when monitorArr is absent.
                JSONArray mArr = input.optJSONArray("monitorArr");
                if (mArr != null) {
                    source.cells = new int[mArr.length()];;
                    for (int k = 0; k < mArr.length(); k++) {
                        source.cells[k] = mArr.getInt(k);
                    }
                }

                List<WindowCell> cwb = new ArrayList<>(source.count);
                source.setInputs(cwb);
                JSONArray inputCrop = input.optJSONArray("cropArr");
                // Without cropArr, cropNum windows are made that carry only their 1-based number
                // as flags and name; cropNum 2 gives "1" and "2". With cropArr, it must hold at
                // least cropNum entries or getJSONObject throws.
                if (inputCrop == null) {
                    for (int k = 0; k < source.count; k++) {
                        WindowCell cropWindowInput = new WindowCell();
                        cropWindowInput.flags = k + 1;
                        cropWindowInput.name = String.valueOf(k + 1);
                        cwb.add(cropWindowInput);
                    }
                } else {
                    for (int k = 0; k < source.count; k++) {
                        JSONObject crop = inputCrop.getJSONObject(k);
                        WindowCell cropWindowInput = new WindowCell();
                        cropWindowInput.flags = crop.getInt("id");
                        cropWindowInput.x = crop.getInt("x");
                        cropWindowInput.y = crop.getInt("y");
                        cropWindowInput.width = crop.getInt("w");
                        cropWindowInput.height = crop.getInt("h");
                        cropWindowInput.name = crop.getString("name");
                        cwb.add(cropWindowInput);
                    }
                }
                //加载输入的名称
                SparseArray<String> sourceGroup = data.sourceInfo.get(s - 1);
                // sourceInfo is keyed by zero-based slot, then by zero-based channel.
                if (sourceGroup == null) {
                    sourceGroup = new SparseArray<>();
                    data.sourceInfo.put(s - 1, sourceGroup);
                }
                String name = input.optString("name");
                // Unnamed inputs get a label built from the slot and the 1-based channel: slot 2
                // with channel id 3 gives "IN2-3".
                if (!TextUtils.isEmpty(name)) {
                    sourceGroup.put(source.end, name);
                } else {
                    sourceGroup.put(source.end, "IN" + s + "-" + (source.end + 1));
                }

            }
        }

        if (mode == 0) {

            //加载每个屏的分割
            List<GridConfig> grids;
            String rspStr = sendCommandWithRetry("[{\"cmd\":\"get\",\"object\":\"screen\",\"screenId\":0}]");
            JSONObject rspJSO = new JSONObject(rspStr);
            // Mode 0 needs rsp.screenArr in the reply. grids replaces KSData's layouts before it
            // is filled.
            JSONArray layouts = rspJSO.optJSONObject("rsp").optJSONArray("screenArr");
            grids = new ArrayList<>(layouts.length());
            KSData.getCurrent().layouts = grids;
            for (int i = 0; i < layouts.length(); i++) {

                JSONObject layout = layouts.getJSONObject(i);

                GridConfig gridConfig = new GridConfig();
                grids.add(gridConfig);

                gridConfig.colWidths = new int[layout.getInt("col")];
                gridConfig.rowHeights = new int[layout.getInt("row")];

                JSONArray portArr = layout.getJSONArray("portArr");
                // portArr is read as a row-major list of [width, height] cells. Each row height
                // comes from the first cell of that row, at index j times col, and each column
                // width comes from the cells of the first row. With col 3 and row 2, heights come
                // from cells 0 and 3 and widths from cells 0, 1 and 2.
                for (int j = 0; j < gridConfig.rowHeights.length; j++) {
                    JSONArray jsonArray = portArr.getJSONArray(j * gridConfig.colWidths.length);
                    gridConfig.rowHeights[j] = jsonArray.getInt(1);
                }
                for (int j = 0; j < gridConfig.colWidths.length; j++) {
                    JSONArray jsonArray = portArr.getJSONArray(j);
                    gridConfig.colWidths[j] = jsonArray.getInt(0);
                }

                Logger.log(gridConfig.colWidths, gridConfig.rowHeights);

                // Screen ids from the controller are 1-based and are stored 0-based; the window
                // request below adds 1 back.
                gridConfig.id = layout.optInt("screenId", 0) - 1;
                gridConfig.bright = layout.optInt("bright", 0);
                // black and freeze count as set only when they equal 1; any other value or a
                // missing key gives false.
                gridConfig.enabled = layout.optInt("black", 0) == 1;
                gridConfig.locked = layout.optInt("freeze", 0) == 1;
                gridConfig.title = layout.optString("name", null);

                //加载所有的窗口
                {
                    String str = sendCommandWithRetry(String.format("[{\"cmd\":\"get\",\"workmode\":0,\"object\":\"window\",\"screenId\":%d,\"windowId\":0}]", gridConfig.id + 1));
                    JSONObject wndRoot1 = new JSONObject(str).getJSONObject("rsp");
                    // windowNum decides how many entries are read, so windowArr must hold at least
                    // that many.
                    int windowsCount = wndRoot1.getInt("windowNum");
                    List<Layer> windows = new ArrayList<>(windowsCount);
                    gridConfig.items = windows;
                    JSONArray windowsArr = wndRoot1.getJSONArray("windowArr");

                    SparseArray<String> map = groupWnd.get(gridConfig.id);
                    if (map == null) {
                        map = new SparseArray<>();
                        groupWnd.put(gridConfig.id, map);
                    }

                    for (int j = 0; j < windowsCount; j++) {

                        JSONObject jsonObject3 = windowsArr.getJSONObject(j);

                        Layer layer = new Layer();
                        windows.add(layer);

                        layer.winId = (gridConfig.id);
                        // flag is the zero-based window id and is the key for the window's name in
                        // the screen's map; a missing name is stored as null.
                        layer.flag = (jsonObject3.getInt("windowId") - 1);
                        layer.frame = jsonObject3.optInt("windowUID");
                        String name = jsonObject3.optString("name", null);
                        map.put(layer.flag, name);

                        layer.order = (jsonObject3.getInt("layer"));
                        layer.sourceType = (10);
                        JSONObject jsonObject4 = jsonObject3.getJSONObject("crop");
                        layer.crop = (new Bound(jsonObject4.getInt("x"), jsonObject4.getInt("y"), jsonObject4.getInt("w"), jsonObject4.getInt("h")));
                        JSONObject jsonObject5 = jsonObject3.getJSONObject("position");
                        layer.pos = ((new Bound(jsonObject5.getInt("x"), jsonObject5.getInt("y"), jsonObject5.getInt("w"), jsonObject5.getInt("h"))));
                        JSONObject jsonObject6 = jsonObject3.getJSONObject("source");
                        // Slot and channel become zero-based, as in the input table, so a window
                        // can be matched to its Source.
                        layer.setGroupAndSource(jsonObject6.getInt("slot") - 1, jsonObject6.getInt("channel") - 1);
                        layer.cropMode = (jsonObject6.getInt("crop"));
                    }

                    // After loading, windows are ordered bottom layer first.
                    Collections.sort(windows, (o1, o2) -> compareWindowsByLayer(o1, o2));
                }


            }

        } else if (mode == 1) {
            //加载用户屏的分割
            List<GridConfig> grids;
            String rspStr = sendCommandWithRetry("[{\"cmd\":\"get\",\"object\":\"userScreen\",\"userScreenId\":0}]");
            JSONObject rspJSO = new JSONObject(rspStr);
            JSONArray layouts = rspJSO.optJSONObject("rsp").optJSONArray("userScreenArr");
            grids = new ArrayList<>(layouts.length());
            KSData.getCurrent().layouts = grids;
            for (int i = 0; i < layouts.length(); i++) {

                JSONObject layout = layouts.getJSONObject(i);

                GridConfig gridConfig = new GridConfig();
                grids.add(gridConfig);
                // userType 0 and 1 both give a single cell sized totalWidth by totalHeight,
                // defaulting to 1920 by 1080; any other userType leaves both arrays unset.
                int userTYpe = layout.optInt("userType", 0);
                if (userTYpe == 0)
                {
                    gridConfig.colWidths = new int[1];
                    gridConfig.rowHeights = new int[1];
                    gridConfig.colWidths[0] = layout.optInt("totalWidth",1920);
                    gridConfig.rowHeights[0] = layout.optInt("totalHeight",1080);

                }else if (userTYpe ==1){
                    gridConfig.colWidths = new int[1];
                    gridConfig.rowHeights = new int[1];
                    gridConfig.colWidths[0] = layout.optInt("totalWidth",1920);
                    gridConfig.rowHeights[0] = layout.optInt("totalHeight",1080);
                }

                Logger.log(gridConfig.colWidths, gridConfig.rowHeights);

                // userScreenId is stored 0-based and sent back 1-based below, the same as screenId
                // in mode 0.
                gridConfig.id = layout.optInt("userScreenId", 0) - 1;
                gridConfig.bright = layout.optInt("bright", 0);
                gridConfig.enabled = layout.optInt("black", 0) == 1;
                gridConfig.locked = layout.optInt("freeze", 0) == 1;
                gridConfig.title = layout.optString("name", null);

                //加载所有的窗口
                {
                    String str = sendCommandWithRetry(String.format("[{\"cmd\":\"get\",\"workmode\":0,\"object\":\"userWindow\",\"userScreenId\":%d,\"userWindowId\":0}]", gridConfig.id + 1));
                    JSONObject wndRoot1 = new JSONObject(str).getJSONObject("rsp");
                    int windowsCount = wndRoot1.getInt("windowNum");
                    List<Layer> windows = new ArrayList<>(windowsCount);
                    gridConfig.items = windows;
                    JSONArray windowsArr = wndRoot1.getJSONArray("windowArr");

                    SparseArray<String> map = groupWnd.get(gridConfig.id);
                    if (map == null) {
                        map = new SparseArray<>();
                        groupWnd.put(gridConfig.id, map);
                    }

                    for (int j = 0; j < windowsCount; j++) {

                        JSONObject jsonObject3 = windowsArr.getJSONObject(j);

                        Layer layer = new Layer();
                        windows.add(layer);

                        layer.winId = (gridConfig.id);
                        // Differs from mode 0 only in taking the id from userWindowId.
                        layer.flag = (jsonObject3.getInt("userWindowId") - 1);
                        layer.frame = jsonObject3.optInt("windowUID");
                        String name = jsonObject3.optString("name", null);
                        map.put(layer.flag, name);

                        layer.order = (jsonObject3.getInt("layer"));
                        layer.sourceType = (10);
                        JSONObject jsonObject4 = jsonObject3.getJSONObject("crop");
                        layer.crop = (new Bound(jsonObject4.getInt("x"), jsonObject4.getInt("y"), jsonObject4.getInt("w"), jsonObject4.getInt("h")));
                        JSONObject jsonObject5 = jsonObject3.getJSONObject("position");
                        layer.pos = ((new Bound(jsonObject5.getInt("x"), jsonObject5.getInt("y"), jsonObject5.getInt("w"), jsonObject5.getInt("h"))));
                        JSONObject jsonObject6 = jsonObject3.getJSONObject("source");
                        layer.setGroupAndSource(jsonObject6.getInt("slot") - 1, jsonObject6.getInt("channel") - 1);
                        layer.cropMode = (jsonObject6.getInt("crop"));
                    }

                    Collections.sort(windows, (o1, o2) -> compareUserWindowsByLayer(o1, o2));
                }


            }
        }

        {
            //加载每个预案
            String str = sendCommandWithRetry("[{\"cmd\":\"get\",\"object\":\"preset\",\"presetId\":0}]");
            // Presets are collected into a new list and stored only after all of them parse, so a
            // failure keeps the previous winList.
            JSONObject root = new JSONObject(str).getJSONObject("rsp");
            JSONArray scenes = root.getJSONArray("presetArr");
            List<Preset> presets = new ArrayList<>(scenes.length());
            for (int i = 0; i < scenes.length(); i++) {
                Preset mPreset = new Preset();

                JSONObject jsonArray = scenes.getJSONObject(i);
                mPreset.id = (jsonArray.getInt("presetId"));
                mPreset.setName(jsonArray.getString("name"));
                presets.add(mPreset);
            }
            KSData.getCurrent().winList = presets;
            // 最后一个打开的预案
            KSData.getCurrent().lastIndex = root.getInt("activePresetId");
        }

        // Reached only when every request and parse has succeeded.
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * Fails at once for a null ip; otherwise connectServer runs on subscription. The subscribeOn
     * nearest the source takes effect, so the connect work runs on the io scheduler, and each
     * value reaches the subscriber on the main thread after toFlow sets mode type 1.
     */
    public static Observable connectAndFetch(Context context, String ip, Integer port) {
        if (ip == null) {
            return Observable.error(new RuntimeException("not support"));
        }

        return Observable.create(emitter -> connectServer(ip, context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(value -> toFlow((OptionalValue) value))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 发送命令并检查返回是否为OK
     *
     * @return true or 错误
     */
    public Observable sendCheckAsync(String cmd) {
        // Nothing is sent until subscription, and each subscription sends the command again.
        return Observable.create(emitter -> sendCheckOk(cmd, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the reply JSONObject when rsp is "OK" and errors otherwise; a disabled client
     * completes empty.
     */
    public Observable sendObjectAsync(String cmd) {
        return Observable.create(emitter -> sendForObject(cmd, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the volatile listener once, so sendCommand clearing it between the check and the call
     * cannot lead to a call on null. Datagrams that arrive with no pending request are dropped.
     */
    private void dispatchPacket(byte[] r) {

        ResponseListener listener = this.listener;
        if (listener != null) {
            listener.onResponse(r);
        }


    }
    /**
     * Unlike sendCheckOk and sendForObject, this retries once on timeout and emits rsp whatever
     * its kind (object, array, string or number) without checking for "OK". A reply without rsp
     * errors with KommanderError("known").
     */
    private void sendForValue(String cmd, ObservableEmitter emitter) throws IOException, JSONException {

        if (disabled) {
            emitter.onComplete();
            return;
        }
        String string = sendCommandWithRetry(cmd);

        Logger.log(string);
        JSONObject rspJSO = new JSONObject(string);
        Object jsonObject = rspJSO.opt("rsp");
        if (jsonObject != null) {
            emitter.onNext(jsonObject);
        } else {
            throw new KommanderError("known");
        }
        emitter.onComplete();

    }

    /**
     * 发送命令，并取服务器的返回值
     *
     * @param cmd 发送给服务器的命令
     */
    public Observable sendValueAsync(String cmd) {
        return Observable.create(emitter -> sendForValue(cmd, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Stops the receive thread: clearing running and the socket makes its loop end, and closing
     * the socket breaks a blocked receive. The client stays usable afterward, since sendCommand
     * opens a new socket; a second call only clears running again.
     */
    @Override
    public void close() {
        running = false;

        DatagramSocket socket = this.socket;
        if(socket != null) {
            socket.close();
            this.socket = null;
        }

    }

    /**
     * Loads the whole layout on the io scheduler and emits true on the main thread when done.
     */
    public Observable loadLayoutAsync() {
        return Observable.create(emitter -> loadScreenLayout(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Receive loop for one socket. It keeps that socket in a local and stops once close() clears
     * running or the field points to another socket. Receive errors, including the one thrown when
     * the socket is closed, are swallowed, and the loop then re-checks those conditions.
     */
    @Override
    public void run() {
        DatagramSocket socket = this.socket;
        running = true;
        try {
            while (running && socket == this.socket) {
                DatagramPacket data = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(data);

                    // Copies just the received bytes, because the next receive overwrites buffer.
                    byte[] r = Arrays.copyOf(data.getData(), data.getLength());
                    dispatchPacket(r);
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
            Logger.log(2,e);
            e.printStackTrace();
        } finally {
            // Only a thread whose socket is still current closes it, so an older thread that ends
            // late does not close the replacement socket.
            if (socket == this.socket) {
                running = false;
                close();
            }
        }
    }

    /**
     * A null ip builds a disabled client with no address; the port is used only together with the
     * ip.
     */
    public UdpCommandClient(String ip,int port) {
        disabled = ip == null;
        if(ip!=null) {
            address = new InetSocketAddress(ip, port);
        }
    }
}
