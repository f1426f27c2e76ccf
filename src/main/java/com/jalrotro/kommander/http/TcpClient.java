/*
 * Sends Frame requests over one lazily opened TCP socket and turns the replies back into parsed
 * frames. sendRequest wraps sendWith in an Observable that runs on the io scheduler and delivers
 * on the Android main thread. sendAndAwait connects on first use, starts a ReadThread, writes the
 * TcpPackage bytes, then blocks on a latch until replies arrive or the frame's timeout passes. The
 * ReadThread hands each package to handleFrame, which joins segmented payloads in pendingData
 * before invokeHandler gives them to the waiting responseListener or to a handler method found by
 * reflection. socket, ready, responseListener and pendingData are shared by the calling thread and
 * the read thread.
 */
package com.jalrotro.kommander.http;

import app.frame.Frame;
import app.frame.ProtocolCommands;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import logging.Logger;

import android.util.SparseArray;

import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.TcpPackage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TcpClient implements Transport, Closeable {

    /**
     * Checked in handleFrame: a value of 1 or 5 sends command 0x05 packages through segment
     * reassembly even when their segment count is 0.
     */
    public int status = 0;

    /**
     * Set when constructed with a null address; sendWith then completes without emitting anything.
     */
    private final boolean offline;
    private InetSocketAddress address;
    Socket socket;

    byte[] buffer = new byte[1024];

    /**
     * Written by the sending thread and read by the ReadThread; null whenever no request is
     * waiting.
     */
    volatile ResponseListener responseListener = null;

    /**
     * Set by the ReadThread once its reader exists; while it is false, sendAndAwait sleeps one
     * second before writing.
     */
    private boolean ready = false;
    /**
     * Holds segment payloads across handleFrame calls; reset at the first segment and after a
     * message is assembled.
     */
    private ByteArrayOutputStream pendingData = new ByteArrayOutputStream();

    /**
     * Receives commands that no waiting request takes, through public "process<hex>" methods
     * taking a byte array; when null those commands are logged and dropped.
     */
    Object handler;

    SparseArray methodCache = new SparseArray();

    public TcpClient(String address, int port) {
        offline = address == null;
        if (address != null) {
            this.address = new InetSocketAddress(address, port);
        }
    }

    @Override
    public void close() {
        ready = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    private interface ResponseListener {
        void onData(byte[] data);
    }

    @Override
    public boolean isLocal() {
        return ConnectionHelper.isLocalDevice(this);
    }

    @Override
    public Observable<Frame> sendRequest(Frame request) {
        Logger.debug(request.getBuffer());
        return Observable.create((ObservableEmitter<Frame> emitter) -> sendWith(request, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void sendWith(Frame frame, ObservableEmitter<Frame> emitter) throws IOException {
        if (offline) {
            emitter.onComplete();
            return;
        }
        // Any exception from sendAndAwait reaches the subscriber as onError through
        // Observable.create; on success the same frame, filled by parseReply, is emitted.
        sendAndAwait(frame);
        emitter.onNext(frame);
        emitter.onComplete();
    }

    private void sendAndAwait(Frame frame) throws IOException {
        if (socket == null || socket.isClosed()) {
            socket = new Socket();
            try {
                // Connect timeout of 1500 ms; on failure close() resets the state so the next
                // request tries again.
                socket.connect(address, 1500);
            } catch (IOException e) {
                close();
                throw e;
            }
            // Each new socket gets its own reader thread bound to that socket.
            new ReadThread(socket).start();
        }

        if (!ready) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Counts frame.kind() replies; a kind of 0 gives a zero count, so await returns at once
        // after the 150 ms pause below.
        CountDownLatch latch = new CountDownLatch(frame.kind());
        // Installed before writing so a reply that arrives quickly is not missed.
        responseListener = data -> {
            onResponse(frame, latch, data);
        };
        Logger.debug(1, "d2, 02, 96, 49, 1c, 00, 00, 00, 00, 00, 00, 00, 01, 20, 08, 00, " +
                "e9, 00, 05, 00, 00, ee, 0d, 0a, 2e, fd, 69, b6");
        TcpPackage tp = TcpPackage.create(frame);
        OutputStream os = socket.getOutputStream();
        Logger.debug(tp.data());
        try {
            os.write(tp.data());
            os.flush();
        } catch (SocketException e) {
            try {
                socket.close();
            } catch (Exception exception) {
            }
            // Dropping the socket makes the next request reconnect.
            socket = null;
            throw e;
        }
        if (frame.kind() == 0) {
            // short pause before waiting for the reply
            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // A false result means the wait timed out: the connection is closed and
            // KommanderError(-3) is thrown.
            if (!latch.await(frame.timeout, TimeUnit.SECONDS)) {
                close();
                throw new KommanderError(-3);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted while awaiting reply");
        } finally {
            // Cleared in every case so late replies cannot reach a finished request.
            responseListener = null;
        }
    }

    private static void onResponse(Frame frame, CountDownLatch latch, byte[] data) {
        Logger.debug("receive-process", data);
        frame.parseReply(data);
        latch.countDown();
    }

    class ReadThread extends Thread {

        final Socket socket;

        public ReadThread(Socket socket) {
            this.socket = socket;
        }

        /**
         * Each TcpPackage.read blocks for one whole package; the loop stops when this thread's
         * socket is closed or a read throws.
         */
        public void readLoop() throws IOException {
            InputStream inputStream = socket.getInputStream();
            DataInputReader dataInputReader = new DataInputReader(inputStream);
            ready = true;
            while (socket != null && !socket.isClosed()) {
                byte[] buffer = TcpPackage.read(dataInputReader);
                Logger.debug("read", buffer);
                handleFrame(buffer);
            }
        }

        @Override
        public void run() {
            // After an IOException the loop is entered once more; a second failure ends the
            // thread.
            try {
                readLoop();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    readLoop();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void handleFrame(byte[] buffer) {
        Logger.debug("receive=>", buffer);
        int length = 0xff & buffer[0];

        // A first byte of 0xe9 goes unparsed to the waiting request.
        if (length == 0xe9) {
            ResponseListener listener = responseListener;
            if (listener != null) {
                listener.onData(buffer);
            }
            return;
        }

        // For command 0x05, byte 1 is the segment count, bytes 3 and 4 the length and byte 5 the
        // sequence; the payload is length - 9 bytes from offset 6. For example, length 20 gives 11
        // bytes at offsets 6 to 16, and with 3 segments, sequences 1 and 2 return early while
        // sequence 3 yields the joined bytes.
        length = Frame.pack16(buffer[3], buffer[4]);
        int command = (0xff & buffer[2]);
        if (command == 0x05) {
            int segments = (0xff & buffer[1]);
            if (segments != 0 || status == 1 || status == 5) {
                int seq = (0xff & buffer[5]);
                if (length < 9 || length - 9 > buffer.length - 6) {
                    Logger.debug("invalid length", buffer);
                    return;
                }
                if (seq == 1) {
                    pendingData.reset();
                }
                pendingData.write(buffer, 6, length - 9);

                if (seq < segments) {
                    return;
                }
                buffer = pendingData.toByteArray();
                pendingData.reset();
            } else {
                // Single package: 6 leading and 3 trailing bytes are stripped.
                buffer = Arrays.copyOfRange(buffer, 6, buffer.length - 3);
            }
        } else if (command == 0xbe) {
            // Needs 13 bytes and 0xff at byte 5; bytes 6-7 hold the total, 8-9 the index, and the
            // payload runs from offset 10 to 3 bytes before the end. With a total of 3, indexes 0
            // and 1 answer with buildClearTo(1) and buildClearTo(2), and index 2 delivers the
            // joined data.
            if (buffer.length < 13) return;
            if ((0xff & buffer[5]) != 0xff) return;
            int total = Frame.pack16(buffer[6], buffer[7]);
            int index = Frame.pack16(buffer[8], buffer[9]);
            Logger.debug(total, index, buffer.length, buffer);
            if (index == 0) {
                pendingData.reset();
            }
            pendingData.write(buffer, 10, buffer.length - 13);
            if (index != total - 1) {
                try {
                    Socket socket = this.socket;
                    if (socket != null) socket.getOutputStream().write(TcpPackage.create(ProtocolCommands.buildClearTo(index + 1)).data());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            } else {
                buffer = pendingData.toByteArray();
            }
        } else {
            try {
                // If the buffer is too short for this cut, the exception is swallowed and the
                // untrimmed buffer is passed on.
                buffer = Arrays.copyOfRange(buffer, 5, buffer.length - 3);
            } catch (Exception e ) {

            }
        }
        Logger.debug(command, buffer);
        invokeHandler(command, buffer);
    }

    private void invokeHandler(int command, byte[] buffer) {
        // 0x0d replies go to a waiting request when there is one; otherwise they fall through to
        // the handler.
        if (command == 0x0d) {
            ResponseListener listener = responseListener;
            if (listener != null) {
                listener.onData(buffer);
                return;
            }
        }

        if (handler == null) {
            Logger.debug("not support", buffer);
            return;
        }
        // dispatch to the handler's "process<command in hex>" method
        Method conveyHandler = (Method) methodCache.get(command);
        if (conveyHandler == null) {
            try {
                // The name uses lowercase hex without padding: 0xbe looks up "processbe" and 0x05
                // looks up "process5".
                conveyHandler = handler.getClass().getMethod("process" + Integer.toString(command, 16), buffer.getClass());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        if (conveyHandler == null) {
            Logger.debug("not support", buffer);
            return;
        }

        // Failures inside the handler method are printed, and the read loop goes on.
        try {
            conveyHandler.invoke(handler, buffer);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }
}
