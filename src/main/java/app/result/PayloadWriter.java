package app.result;

import java.io.ByteArrayOutputStream;

/**
 * Big-endian payload builder for the app/frame commands. Widths follow the frames' capacities and the
 * device replies: writeWord 16 bits, writeWordLe 24 bits (layer positions, read back with pack24),
 * writeShort 32 bits (pixel clock, IP address).
 */
public class PayloadWriter {
    private final ByteArrayOutputStream out;

    public PayloadWriter(int capacity) {
        out = new ByteArrayOutputStream(capacity);
    }

    public void writeByte(int v) {
        out.write(v);
    }

    public void writeWord(int v) {
        writeByte(v >> 8);
        writeByte(v);
    }

    public void writeWordLe(int v) {
        writeByte(v >> 16);
        writeWord(v);
    }

    public void writeShort(int v) {
        writeWord(v >> 16);
        writeWord(v);
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }
}
