/*
 * Talks to a device over UDP, or stands in for an offline demo device when no host is given.
 * openConnection sends a status frame to learn the device type, picks a command processor for it,
 * then settles the server's mode type from the caller, a fixed value or a KsModeDialog.
 * sendDatagram sends a frame and blocks on a latch until the receiver thread, started on the first
 * send, has passed enough replies to the current responseHandler. That thread reassembles
 * multi-datagram messages in packetBuffer and hands other messages to the processor's method named
 * after the command code in hex.
 */
package com.jalrotro.kommander.http;

import app.frame.Frame;
import app.frame.ProtocolCommands;
import app.frame.StatusFrame;

import app.result.OptionalValue;

import logging.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.KS5000E;
import com.jalrotro.kommander.cmd.KS9000;
import com.jalrotro.kommander.cmd.KS9000Pro;
import com.jalrotro.kommander.cmd.KS9000Separ;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.widget.KsModeDialog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UdpConnection implements Transport, Runnable, Closeable {

    /**
     * Set to the server type by detectDeviceType; handleDatagram treats a cmd 0x05 message with a
     * zero count as a single datagram only when this is neither 1 nor 5.
     */
    public int deviceType = 0;
    /**
     * Created on the first send and again after each close; the receiver thread reads from it.
     */
    DatagramSocket socket;
    byte[] receiveBuffer = new byte[1024];
    /**
     * Written by the sending thread and read by the receiver thread, hence volatile; readers copy
     * it to a local before the null check so a concurrent clear cannot leave them calling null.
     */
    volatile ResponseHandler responseHandler = null;
    private boolean running = false;
    /**
     * Collects fragment payloads of cmd 0x05 and 0xc0 messages across datagrams; only the receiver
     * thread touches it.
     */
    private ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream();
    /**
     * True when no host was given; address then stays null and sendRequest completes without
     * sending or emitting.
     */
    final boolean local;
    /**
     * Chosen by detectDeviceType; its public process methods taking byte[] receive decoded
     * messages, and it stays null for unknown types.
     */
    private Object processor;
    SparseArray methodCache = new SparseArray();
    private InetSocketAddress address;

    public UdpConnection(String host, int port) {
        local = host == null;
        if (!local) {
            address = new InetSocketAddress(host, port);
        }
    }

    /**
     * Needs no network: the server gets a bundled demo video as play URL and fixed type bytes, is
     * selected at once, and skips mode resolution.
     */
    private static void openLocalDemo(Context ctx, ObservableEmitter emitter) {
        UdpConnection connection = new UdpConnection(null, 1001);
        KServer server = new KServer();
        server.setPlayUrl("android.resource://" + ctx.getPackageName() + "/" + R.raw.demo_video);
        server.setType((byte) 0xa0, (byte) 0x05);
        server.setObj(connection);
        KSData.select(server);
        emitter.onNext(OptionalValue.of(server));
        emitter.onComplete();
    }

    /**
     * A failed status query closes the socket and reaches the subscriber through onError; the
     * onComplete after it is ignored, since an emitter accepts only one terminal event. Mode
     * choice and KSData.select are left to resolveMode.
     */
    private static void openRemote(String host, ObservableEmitter emitter) {
        UdpConnection connection = new UdpConnection(host, 1001);
        KServer server = KommanderMgr.getInstance().findServerByIp(host);
        if (server == null) {
            server = new KServer();
            server.setIp(host);
        }
        try {
            detectDeviceType(connection, server);
        } catch (Exception e) {
            connection.close();
            emitter.onError(e);
            emitter.onComplete();
            return;
        }
        // A server with no stored play URL falls back to the configured RTSP URL.
        if (TextUtils.isEmpty(server.getPlayUrl())) {
            server.setPlayUrl(DisplayConfig.rtspUrl);
        }
        server.setObj(connection);
        emitter.onNext(OptionalValue.ofNullable(server));
        emitter.onComplete();
    }

    /**
     * Records the mode chosen in the dialog, selects the server, then completes ctrl, which also
     * stops onModeDialogDismissed from reporting an error afterwards.
     */
    private static Void saveWithMode(OptionalValue optServer, PublishSubject ctrl, Integer integer) {
        ((KServer) optServer.get()).setModeType(integer);
        KSData.select((KServer) optServer.get());
        ctrl.onNext(optServer);
        ctrl.onComplete();
        return null;
    }

    private static void onModeDialogDismissed(PublishSubject ctrl, DialogInterface dialogInterface) {
        if (!ctrl.hasComplete()) {
            // A dismissal reports KommanderError(-4) only while ctrl.hasComplete() is false.
            ctrl.onError(new KommanderError(-4));
        }
    }

    /**
     * Picks the mode type in this order: an explicit deviceType argument, mode 0x04 for a server
     * of type 255, otherwise the value KsModeDialog later hands to its listener; only that last
     * case returns a subject that emits after this method has returned.
     */
    private static ObservableSource resolveMode(Integer deviceType, Context context, OptionalValue optServer) {
        if (deviceType != null) {
            ((KServer) optServer.get()).setModeType(deviceType);
            KSData.select((KServer) optServer.get());
            return Observable.just(optServer);
        }
        // Calling equals on a boxed 255 keeps a null server type from throwing.
        if (Integer.valueOf(255).equals(((KServer) optServer.get()).getType())) {
            ((KServer) optServer.get()).setModeType(0x04);
            KSData.select((KServer) optServer.get());
            return Observable.just(optServer);
        }

        PublishSubject ctrl = PublishSubject.create();
        KsModeDialog dialog = new KsModeDialog(context);
        dialog.setListener(integer -> saveWithMode(optServer, ctrl, integer));
        dialog.setOnDismissListener(dialogInterface -> onModeDialogDismissed(ctrl, dialogInterface));
        return ctrl;
    }


    /**
     * For a frame that expects replies, the emitted frame already holds its parsed reply, since
     * sendDatagram blocks until then.
     */
    private void doSendRequest(Frame frame, ObservableEmitter emitter) throws IOException {
        if (local) {
            emitter.onComplete();
            return;
        }
        sendDatagram(frame);
        emitter.onNext(frame);
        emitter.onComplete();
    }

    public static Observable openConnection(Context ctx, String host, Integer deviceType) {
        if (host == null) {
            return Observable.create(emitter -> openLocalDemo(ctx, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        } else {
            // observeOn the main thread before flatMap makes resolveMode run there, where the
            // dialog is created.
            return Observable.create(emitter -> openRemote(host, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(optServer -> resolveMode(deviceType, ctx, (OptionalValue) optServer))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    private void handleDatagram(byte[] _data) {
        Logger.debug("receive=>", _data);
        if (_data.length == 0) {
            return;
        }
        // Datagrams starting with 0xe9 go raw to the waiting reply handler; all others need at
        // least 8 bytes, take the command from byte 2 and a 16-bit length from bytes 3 and 4, and
        // by default carry payload from byte 5 up to the last 3 bytes.
        if (_data[0] == (byte) 0xe9) {
            ResponseHandler handler = responseHandler;
            if (handler != null) {
                handler.handle(_data);
            }
        } else {
            if (_data.length < 8) {
                return;
            }
            int dataLen = Frame.pack16(_data[3], _data[4]);
            int cmd = _data[2] & 0xff;

            byte[] data;
            if (cmd == 0x05) {
                // For cmd 0x05 byte 1 is the fragment count; a count of 0 means one self-contained
                // datagram, except on device types 1 and 5, which always go through reassembly.
                int mess_count = _data[1] & 0xff;
                if ((mess_count == 0 && (deviceType != 1) && (deviceType != 5))) {
                    data = Arrays.copyOfRange(_data, 5, _data.length - 3);
                } else {
                    // Fragments are numbered from 1 in byte 5, and fragment 1 resets the buffer.
                    // Each adds dataLen - 9 bytes from offset 6, and the dataLen - 3 bound keeps
                    // that copy inside the datagram: with dataLen 20, 11 bytes are copied from
                    // offsets 6 to 16. The message is dispatched once the index reaches the count,
                    // as with fragment 3 of 3.
                    int mess_index = _data[5] & 0xff;
                    if (mess_index == 1) {
                        packetBuffer.reset();
                    }
                    if (dataLen < 9 || dataLen - 3 > _data.length) {
                        return;
                    }
                    packetBuffer.write(_data, 6, dataLen - 9);
                    if (mess_index < mess_count) {
                        return;
                    }
                    data = packetBuffer.toByteArray();
                    packetBuffer.reset();
                }
            } else if (cmd == 0xc0) {
                // cmd 0xc0 needs at least 13 bytes and byte 5 set to 0xff; bytes 6-7 give the
                // fragment count, 8-9 the zero-based index, and the payload runs from byte 10 up
                // to the last 3 bytes.
                if (_data.length < 13 || (_data[5] & 0xff) != 0xff) {
                    return;
                }
                int mess_count = Frame.pack16(_data[6], _data[7]);
                int mess_index = Frame.pack16(_data[8], _data[9]);
                Logger.log(mess_count, mess_index, _data.length, _data);

                if (mess_index == 0) {
                    packetBuffer.reset();
                }
                packetBuffer.write(_data, 10, _data.length - 13);

                // Fragments arrive on request: each non-final one makes the receiver ask for the
                // next index, so with a count of 3, fragments 0 and 1 request 1 and 2, and
                // fragment 2 completes the message.
                if (mess_index < (mess_count - 1)) {
                    try {
                        byte[] next = ProtocolCommands.buildClearTo(mess_index + 1).getBuffer();
                        socket.send(new DatagramPacket(next, next.length, address.getAddress(), address.getPort()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                data = packetBuffer.toByteArray();
            } else {
                data = Arrays.copyOfRange(_data, 5, _data.length - 3);
            }

            Logger.debug(cmd, data);
            dispatchMessage(cmd, data);
        }
    }

    private void dispatchMessage(int cmd, byte[] data) {
        // A cmd 0x0d message goes to the pending reply handler when one is set; otherwise it, like
        // every other command, falls through to the processor.
        if (cmd == 0x0d) {
            ResponseHandler handler = responseHandler;
            if (handler != null) {
                handler.handle(data);
                return;
            }
        }
        if (processor == null) {
            Logger.log("not support", data);
            return;
        }

        Method method = (Method) methodCache.get(cmd);
        if (null == method) {
            try {
                // The name is the command in lowercase hex without padding, so cmd 0x0d looks for
                // processd and cmd 0xc0 for processc0; a missing method is only printed.
                method = processor.getClass().getMethod("process" + Integer.toString(cmd, 16), byte[].class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (null == method) {
            Logger.log("not support", data);
            return;
        }

        // Exceptions thrown by the processor method arrive wrapped in InvocationTargetException
        // and are printed, not rethrown, so they do not end the receiver loop.
        try {
            method.invoke(processor, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the device status and picks the command processor for its type.
     *
     * @param connection UdpConnection
     * @param server KServer
     * @throws IOException when the status frame could not be sent
     */
    private static void detectDeviceType(UdpConnection connection, KServer server) throws IOException {
        Frame frame = StatusFrame.create();
        // When the status frame expects a reply, sendDatagram returns only after it has been
        // parsed into the frame, so the payload is ready below.
        connection.sendDatagram(frame);

        byte[] data = frame.getPayload();
        if (data == null) {
            return;
        }

        Integer oldType = server.getType();
        // If setType reports failure, the method returns before deviceType or processor is
        // assigned.
        if(!server.setType(data[0], data[1])) return;
            
        int type = server.getType();
        // oldType is unboxed in this comparison, so values are compared; a type differing from the
        // one stored on a known server clears its server name.
        if (oldType != null && oldType != type) {
            connection.deviceType = 0xff;
            server.setServerName(null);
        }

        connection.deviceType = type;
        // Types 1 to 5 each map to a processor, with 3 and 4 sharing KS9000; any other type leaves
        // processor unset, so its messages reaching dispatchMessage are logged as unsupported.
        switch (type) {
            case 0x01:
                connection.processor = new KS9000Separ();
                break;
            case 0x03:
            case 0x04:
                connection.processor = new KS9000();
                break;
            case 0x05:
                connection.processor = new KS5000E();
                break;
            case 0x02:
                connection.processor = new KS9000Pro();
                break;
        }
    }

    private void sendDatagram(Frame frame) throws IOException {
        // A socket closed by close or by a reply timeout is replaced here; the lock keeps two
        // concurrent first sends from starting two receiver threads.
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket();
        }
        synchronized (this) {
            if (!running) {
                running = true;
                Thread thread = new Thread(this);
                thread.start();
            }
        }

        // The latch counts frame.kind() replies, and the handler is installed before the send so a
        // fast reply is not missed; for kind 2, two handled replies must arrive within
        // frame.timeout seconds.
        final CountDownLatch latch = new CountDownLatch(frame.kind());
        responseHandler = data -> onResponse(frame, latch, data);

        byte[] bfs = frame.getBuffer();
        DatagramPacket packet = new DatagramPacket(bfs, bfs.length, address.getAddress(), address.getPort());
        socket.send(packet);

        // Kind 0 expects no reply and only pauses 150 ms after sending.
        if (frame.kind() == 0) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A timeout closes the socket, which also ends the receiver thread, and fails with
                // KommanderError(-3); an interrupt restores the interrupt flag and surfaces as
                // InterruptedIOException.
                if (!latch.await(frame.timeout, TimeUnit.SECONDS)) {
                    close();
                    throw new KommanderError(-3);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.log(e);
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("interrupted while awaiting reply");
            } finally {
                responseHandler = null;
            }
        }
    }

    /**
     * Parsing happens before countDown, so the waiting sender sees a filled frame once await
     * returns.
     */
    private static void onResponse(Frame frame, CountDownLatch latch, byte[] data) {
        Logger.log("receive-process", data);
        frame.parseReply(data);
        latch.countDown();
    }

    @Override
    public void close() {
        running = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public boolean isLocal() {
        return ConnectionHelper.isLocalDevice(this);
    }

    @Override
    public Observable sendRequest(Frame frame) {
        Logger.debug(frame.getBuffer());
        return Observable.create(emitter -> doSendRequest(frame, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void run() {
        running = true;
        // The buffer is reused across receives; copying each datagram to its own length keeps
        // bytes of a longer earlier datagram out of handleDatagram.
        byte[] data = new byte[1024 + 50];
        DatagramPacket packet;
        try {
            while (running) {
                packet = new DatagramPacket(data, data.length);
                try {
                    socket.receive(packet);
                    handleDatagram(Arrays.copyOf(packet.getData(), packet.getLength()));
                } catch (IOException e) {
                    continue;
                }
            }
        } catch (Exception e) {
            Logger.log(2, e);
            e.printStackTrace();
        } finally {
            // However the loop ends, running is cleared and the socket closed, so the next
            // sendDatagram opens a new socket and starts a new thread.
            running = false;
            close();
        }
    }

    /**
     * Callback for raw reply bytes from the receiver thread; sendDatagram installs a new one on
     * each send.
     */
    private interface ResponseHandler {
        void handle(byte[] data);
    }

}
