/*
 * Talks to a device over a blocking TCP socket, port 18100 by default, in request/reply packages.
 * requestCommand wraps a command in a TcpPackage, transmit writes it and reads the reply, and
 * CmdBase.process turns that reply back into a command object. Each public async method runs one
 * of these steps on the io scheduler and delivers its result on the Android main thread. The
 * socket, input and output fields are shared state: ensureConnected fills them, close clears them,
 * and transmit reconnects whenever the socket is missing. connectServer uses a first command to
 * learn the device type, then either keeps this connection or hands the server over to a
 * TcpClient.
 */
package com.jalrotro.kommander.http;

import app.result.OptionalValue;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.util.LruCache;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.cmd.KSv8p;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.sv16.Cmd1;
import com.jalrotro.kommander.cmd.sv16.Cmd81;
import com.jalrotro.kommander.cmd.sv16.Cmd82;
import com.jalrotro.kommander.cmd.sv16.Cmd83;
import com.jalrotro.kommander.cmd.sv16.Cmd89;
import com.jalrotro.kommander.cmd.sv16.Cmd90;
import com.jalrotro.kommander.cmd.sv16.CmdBase;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.TcpPackage;

import event.CardListEvent;
import event.GroupListEvent;

import logging.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

public class DeviceConnection implements Closeable {
    /**
     * Holds at most five connections; entryRemoved closes whichever connection leaves the cache,
     * whether it is evicted, replaced by a put under the same address, or removed.
     */
    private static LruCache<InetSocketAddress, DeviceConnection> connectionCache = new LruCache<InetSocketAddress, DeviceConnection>(5) {
        @Override
        protected void entryRemoved(boolean evicted, InetSocketAddress key, DeviceConnection oldValue, DeviceConnection newValue) {
            oldValue.close();
        }
    };

    final InetSocketAddress address;
    /**
     * socket, input and output are set together by ensureConnected and reset to null together by
     * close; a null socket means the next transmit reconnects.
     */
    Socket socket;
    DataInputReader input;
    OutputStream output;


    public DeviceConnection(String host) {
        // Port 18100 is also the port connectServer passes to TcpClient.
        this(host, 18100);
    }

    public DeviceConnection(String host, int port) {
        this(new InetSocketAddress(host, port));
    }

    public DeviceConnection(InetSocketAddress address) {
        this.address = address;
    }

    /**
     * Opens a connection to the address, asks for the device type with Cmd1 and records it on the
     * known KServer for that IP, or on a new one. A failed Cmd1 exchange or a null reply payload
     * closes the socket before the error leaves, so no open socket is left behind.
     */
    private static void connectServer(String address, ObservableEmitter emitter) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        DeviceConnection connection = new DeviceConnection(address);
        KServer server = KommanderMgr.getInstance().findServerByIp(address);
        if (server == null) {
            server = new KServer();
            server.setIp(address);
        }
        if (connection.socket == null || !connection.socket.isConnected()) {
            connection.ensureConnected();
        }
        byte[] typeBytes;
        try {
            typeBytes = ((Cmd1) connection.requestCommand(new Cmd1())).getBytes();
        } catch (Exception e) {
            connection.close();
            throw e;
        }
        if (typeBytes == null) {
            connection.close();
            throw new RuntimeException("connect failed");
        }
        // A two-byte reply sets both type bytes; any other length uses its first byte and 0, so a
        // one-byte reply 0x06 gives setType(0x06, 0).
        if (typeBytes.length == 2) {
            server.setType(typeBytes[0], typeBytes[1]);
        } else {
            server.setType(typeBytes[0], (byte) 0);
        }

        // Only a type-6 device keeps this TCP connection as the server's object; every other type
        // drops it and is driven through a TcpClient on the same address and port, with a KSv8p
        // handler for type 7, and only that branch calls KSData.select.
        if (server.getType() == 6) {
            server.setObj(connection);
        } else {
            connection.close();
            TcpClient tcpClient = new TcpClient(address, 18100);
            if (server.getType() == 7) {
                tcpClient.handler = new KSv8p();
            }
            server.setObj(tcpClient);
            KSData.select(server);
        }

        emitter.onNext(OptionalValue.ofNullable(server));
        emitter.onComplete();
    }

    /**
     * Exceptions thrown inside connectServer reach the subscriber as onError, since RxJava's
     * create catches what its subscribe callback throws.
     */
    public static Observable openConnection(Context context, String address, Integer modeType) {
        return Observable.create(emitter -> connectServer(address, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void executeCommand(CmdBase requestCmd, ObservableEmitter emitter) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        emitter.onNext(requestCommand(requestCmd));
        emitter.onComplete();
    }

    private void transmitPackage(TcpPackage requestPackage, ObservableEmitter emitter) throws IOException {
        emitter.onNext(transmit(requestPackage));
        emitter.onComplete();
    }

    /**
     * retry(1) resubscribes once after an error, so a failed command is sent a second time;
     * because transmit closes the socket on socket errors and timeouts, that second attempt starts
     * on a fresh connection.
     */
    public Observable sendCommandAsync(CmdBase requestCmd) {
        return Observable.create(emitter -> executeCommand(requestCmd, emitter))
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same single retry as sendCommandAsync, but for a prebuilt package; the emitted value is the
     * reply package, or the request itself when no reply is expected.
     */
    public Observable sendPackageAsync(TcpPackage requestPackage) {
        return Observable.create(emitter -> transmitPackage(requestPackage, emitter))
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs five exchanges in order: Cmd81 gives the split mode, Cmd83 the per-cell sizes, Cmd89
     * the layers, Cmd90 the source list and Cmd82 the output frame and resolution.
     */
    private void loadState(ObservableEmitter emitter) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (socket == null) {
            ensureConnected();
        }
        GridConfig layout = new GridConfig();
        // The new layout becomes the only current layout before any query, so a later failure
        // leaves this partly filled GridConfig in place.
        KSData.getCurrent().layouts = Arrays.asList(layout);
        Cmd81 mode = (Cmd81) requestCommand(new Cmd81());
        int[][] layoutParams = ((Cmd83) requestCommand(new Cmd83())).screenSize();
        // screenSize rows are read as width at index 0 and height at index 1. Given rows
        // (100,50),(200,60),(300,70),(400,80), mode 2 yields columns {100,200} and rows {50,70},
        // mode 1 one column {100} and rows {50,60,70,80}, and mode 0 columns {100,200,300,400} and
        // one row {50}; any other mode leaves both arrays unset.
        switch (mode.mode()) {
            case 1:
                layout.colWidths = new int[]{layoutParams[0][0]};
                layout.rowHeights = new int[4];
                for (int i = 0; i < 4; i++) {
                    layout.rowHeights[i] = layoutParams[i][1];
                }
                break;
            case 2:
                layout.colWidths = new int[]{layoutParams[0][0], layoutParams[1][0]};
                layout.rowHeights = new int[]{layoutParams[0][1], layoutParams[2][1]};
                break;
            case 0:
                layout.colWidths = new int[4];
                layout.rowHeights = new int[]{layoutParams[0][1]};
                for (int i = 0; i < 4; i++) {
                    layout.colWidths[i] = layoutParams[i][0];
                }
                break;
        }
        layout.items = ((Cmd89) requestCommand(new Cmd89())).layers();
        Cmd90 sourceList = (Cmd90) requestCommand(new Cmd90());
        List sourceTable = Arrays.asList(sourceList.sources());
        KSData.getCurrent().sourceTable = sourceTable;
        EventBus.getDefault().post(new GroupListEvent(sourceTable));
        EventBus.getDefault().post(new CardListEvent(KSData.getCurrent().layouts));
        // true is emitted once grid, layers and sources are published and before the Cmd82 query;
        // if Cmd82 then fails, retry(1) reruns the whole method, so the events are posted and true
        // is emitted again.
        emitter.onNext(true);

        Cmd82 out = (Cmd82) requestCommand(new Cmd82());
        layout.sourceCount = out.frame();
        layout.setKey(out.resolution());
        emitter.onComplete();
    }

    public Observable loadStateAsync() {
        return Observable.create(this::loadState)
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void close() {
        try {
            if (input != null) {
                input.close();
                input = null;
            }

            if (output != null) {
                output.flush();
                output.close();
                output = null;
            }

            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            socket = null;
            input = null;
            output = null;
        }
    }

    public CmdBase requestCommand(CmdBase cmd) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // A reply whose id differs from the request package's id is rejected rather than decoded
        // as this command's result; for a request without a reply, transmit returns the request
        // itself, so the ids always match and process receives that request.
        TcpPackage requestPackage = new TcpPackage(0, (byte) 0, cmd.getCmd(), cmd.getBytes());
        TcpPackage responsePackage = transmit(requestPackage);
        if (requestPackage.getId() != responsePackage.getId())
            throw new IOException("package id not match");
        return CmdBase.process(responsePackage);
    }

    public TcpPackage transmit(TcpPackage requestPackage) throws IOException {
        if (socket == null || !socket.isConnected()) {
            ensureConnected();
        }
        try {
            // Bytes already waiting, such as a late reply to an earlier timed-out exchange, are
            // discarded so they are not read as this request's reply.
            input.skip(input.available());
            Logger.log(requestPackage.data());
            output.write(requestPackage.data());
            output.flush();
            // With a reply expected, the TcpPackage constructor reads it from the stream, each
            // read bounded by the 3 s socket timeout.
            if (requestPackage.hasReturn()) {
                return new TcpPackage(input);
            } else {
                return requestPackage;
            }
        } catch (SocketTimeoutException | SocketException err) {
            close();
            throw err;
        }
    }

    /**
     * Uses a 6 s connect timeout and a 3 s read timeout. A SocketException, such as a refused
     * connect, leaves socket null and propagates, as do other IOExceptions.
     */
    public void ensureConnected() throws IOException {
        if (socket == null || !socket.isConnected()) {
            try {
                // A socket left unconnected by a failed connect, for example after a connect
                // timeout, fails the isConnected check above and is replaced by a new one here.
                socket = new Socket();
                socket.setTcpNoDelay(true);
                socket.setReuseAddress(true);
                socket.setKeepAlive(true);
                Logger.log(1, socket.isBound(), socket.isConnected());
                socket.connect(address, 6000);
                Logger.log(2, socket.isBound(), socket.isConnected());
                // The read timeout is set once connected and bounds each blocking read in
                // transmit.
                socket.setSoTimeout(3000);
                input = new DataInputReader(socket.getInputStream());
                output = socket.getOutputStream();
            } catch (SocketException e) {
                socket = null;
                throw e;
            }
        }
    }

}
