/*
 * Turns a device command's stored text into the bytes to send, and carries the connection settings
 * that go with it. Send type 0 treats the text as hex: whitespace is stripped, placeholders in
 * braces become fixed-width hex fields, a checksum may be appended, and the digits are packed into
 * bytes. Any other send type fills placeholders with plain decimal text and sends the string's
 * bytes. getCommandBytes picks the path from commandSendType and delegates to the static helpers.
 */
package com.jalrotro.kommander.model;

import app.result.ServiceLocator;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import logging.Logger;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonCommand {
    private String address;
    private int baudRate;
    private int cmdType;
    private String com;
    private int comDataBits;
    private int comParity;
    private int comStopBit;
    private int commandSendType;
    private String commandText;
    private int connectionType;
    private int delayTime;
    private String devGuid;
    private String guid;
    private String name;
    private int port;

    /**
     * Fits value into exactly len characters. A longer value keeps only its last len characters,
     * and a shorter one is left-padded with '0'. With reverse set, two-character groups swap end
     * for end, which reverses byte order: "0a0b" becomes "0b0a" and "11223344" becomes "44332211".
     * A len of 2 is left unchanged.
     */
    private static String pro(String value, boolean reverse, int len) {
        char[] chars = new char[len];
        char[] src = value.toCharArray();
        Arrays.fill(chars, '0');
        if (len < src.length) {
            System.arraycopy(src, src.length - len, chars, 0, len);
        } else {
            System.arraycopy(src, 0, chars, len - src.length, src.length);
        }
        if (reverse) {
            for (int i = 1; i < len / 2; i += 2) {
                char temp = chars[i - 1];
                chars[i - 1] = chars[len - 1 - i];
                chars[len - 1 - i] = temp;

                char temp2 = chars[i];
                chars[i] = chars[len - i];
                chars[len - i] = temp2;
            }
        }
        return new String(chars);
    }

    // 填充命令
    public static String pro1(String input, String sourceId, String windowId, int volume) {
        // Fills placeholders for text mode. Names match case-insensitively and ids are inserted as
        // given. {volume:min:max} maps a volume on a 0 to 1000 scale linearly, with integer
        // truncation: min 0, max 100 and volume 250 give 25. Any other name is skipped without
        // appendReplacement, so it stays in the output literally.
        Logger.debug(input);
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String[] params = matcher.group(1).split(":");
            switch (params[0].toLowerCase()) {
                case "audio_in_id":
                    matcher.appendReplacement(sb, sourceId);
                    break;

                case "audio_out_id":
                    matcher.appendReplacement(sb, windowId);
                    break;

                case "volume":
                    int min = Integer.parseInt(params[1]);
                    int max = Integer.parseInt(params[2]);
                    matcher.appendReplacement(sb, Integer.toString(min + (max - min) * volume / 1000));
                    break;
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static byte[] str2Bytes(String message) {
        // Rejects anything but hex digits, then an odd digit count, each with a localized
        // KommanderError. An empty string passes both checks and yields an empty array. Pairs pack
        // high nibble first, so "0A1f" gives bytes 0x0A and 0x1F.
        if (!message.matches("^[0-9a-fA-F]*$")) {
            throw new KommanderError(MyApp.getInstance().getString(R.string.pure_number_exception));
        }
        char[] hexStr = message.toCharArray();
        if (hexStr.length % 2 != 0) {
            throw new KommanderError(MyApp.getInstance().getString(R.string.nubmer_count_exception));
        }
        byte[] resultBytes = new byte[hexStr.length / 2];
        int i = 0;
        int j = 0;
        while (i < hexStr.length) {
            int highByte = Character.digit(hexStr[i], 16);
            highByte = (highByte << 4) | Character.digit(hexStr[i + 1], 16);
            resultBytes[j] = (byte) highByte;
            i += 2;
            j++;
        }
        return resultBytes;
    }

    public String getAddress() {
        return address;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getCmdType() {
        return cmdType;
    }

    public String getCom() {
        return com;
    }

    public int getComDataBits() {
        return comDataBits;
    }

    public int getComParity() {
        return comParity;
    }

    public int getComStopBit() {
        return comStopBit;
    }

    public byte[] getCommandBytes() {
        // Sends the stored text without placeholder expansion, and a null text gives an empty
        // array.
        final String buf = commandText;
        if (buf == null) return new byte[0];
        // When DisplayConfig.DEBUG is set, the send type is taken from the device registered under
        // devGuid and overwrites the stored field. If no such device exists, a KommanderError is
        // thrown.
        if (DisplayConfig.DEBUG) {
            final KapolloDevice device = ServiceLocator.getDevice(devGuid);
            if (device != null) {
                commandSendType = device.getSendType();
            } else {
                throw new KommanderError(MyApp.getInstance().getString(R.string.cannot_find_center));
            }
        }
        if (commandSendType == 0) {
            // The stripped text is written back to commandText, so later calls and getCommandText
            // see it without whitespace.
            this.commandText = (buf).replaceAll("\\s+", "");
            return str2Bytes(this.commandText);
        } else {
            return buf.getBytes();
        }
    }

    public int getCommandSendType() {
        return commandSendType;
    }

    public String getCommandText() {
        return commandText;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public byte[] getSourceCommandBytes(String sourceId, String windowId) {
        return getCommandBytes(sourceId, windowId, 0);
    }

    /**
     * Window commands pass the string "null" as source id plus a volume, whereas source commands
     * pass volume 0.
     */
    public byte[] getWindowCommandBytes(String windowId, int volume) {
        return getCommandBytes("null", windowId, volume);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public void setCom(String com) {
        this.com = com;
    }

    public void setComDataBits(int comDataBits) {
        this.comDataBits = comDataBits;
    }

    public void setComParity(int comParity) {
        this.comParity = comParity;
    }

    public void setComStopBit(int comStopBit) {
        this.comStopBit = comStopBit;
    }

    public void setCommandSendType(int commandSendType) {
        this.commandSendType = commandSendType;
    }

    public void setCommandText(String commandText) {
        this.commandText = commandText;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns an empty array when there is no text, but null when any step throws, such as a
     * non-numeric id, a placeholder missing fields or bad hex. Callers must handle both results.
     */
    public byte[] getCommandBytes(String sourceId, String windowId, int volume) {
        if (commandText == null) return new byte[0];
        try {
            if (commandSendType == 0) {
                commandText = commandText.replaceAll("\\s+", "");
                return str2Bytes(pro(commandText, sourceId, windowId, volume));
            } else {
                return pro1(commandText, sourceId, windowId, volume).getBytes();
            }
        } catch (Exception e) {
            return null;
        }
    }

    // Expands {NAME:len:...} placeholders into hex; upper-case names keep the byte order, lower-case names reverse it.
    public static String pro(String input, String sourceId, String windowId, int volume) {
        // Names match case-sensitively, and len counts bytes, so each field is len*2 hex digits.
        // Ids are read as decimal: with source id "10", {AUDIO_IN_ID:2} gives "000a" and
        // {audio_in_id:2} gives "0a00". {VOLUME:len:min:max} scales volume as in pro1, so
        // {VOLUME:1:0:255} with volume 1000 gives "ff". Unknown names stay in the text, and their
        // braces then fail the later hex check.
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();
        String inVal = sourceId;
        String outVal = windowId;
        int inLen;
        int outLen;
        while (matcher.find()) {
            String[] params = matcher.group(1).split(":");
            switch (params[0]) {
                case "AUDIO_IN_ID":
                    inVal = Integer.toHexString(Integer.parseInt(sourceId));
                    inLen = Integer.parseInt(params[1]);
                    matcher.appendReplacement(sb, pro(inVal, false, inLen * 2));
                    break;
                case "audio_in_id":
                    inVal = Integer.toHexString(Integer.parseInt(sourceId));
                    inLen = Integer.parseInt(params[1]);
                    matcher.appendReplacement(sb, pro(inVal, true, inLen * 2));
                    break;
                case "AUDIO_OUT_ID":
                    outVal = Integer.toHexString(Integer.parseInt(windowId));
                    outLen = Integer.parseInt(params[1]);
                    matcher.appendReplacement(sb, pro(outVal, false, outLen * 2));
                    break;
                case "audio_out_id":
                    outVal = Integer.toHexString(Integer.parseInt(windowId));
                    outLen = Integer.parseInt(params[1]);
                    matcher.appendReplacement(sb, pro(outVal, true, outLen * 2));
                    break;
                case "VOLUME":
                case "volume":
                    boolean volumeReverse = params[0].equals("volume");
                    int volMin = Integer.parseInt(params[2]);
                    int volMax = Integer.parseInt(params[3]);
                    int tempLen = Integer.parseInt(params[1]) * 2;
                    matcher.appendReplacement(sb, pro(Integer.toHexString(volMin + (volMax - volMin) * volume / 1000), volumeReverse, tempLen));
                    break;
                // The fourth and fifth fields give the start byte and the exclusive end byte of
                // the checksum range. appendReplacement with an empty replacement first flushes
                // the text before the placeholder. Offsets therefore count from the command's
                // start and cover only bytes emitted before the checksum.
                case "VERIFY":
                case "verify":
                    boolean verifyReverse = params[0].equals("verify");
                    int verifyMin = Integer.parseInt(params[3]);
                    int verifyMax = Integer.parseInt(params[4]);
                    int sum = 0;
                    sb = new StringBuffer(sb);
                    matcher.appendReplacement(sb, "");
                    char[] tempChars = sb.toString().toCharArray();
                    while (verifyMin < verifyMax) {
                        int tmp1 = Character.digit(tempChars[verifyMin * 2], 16);
                        tmp1 = (tmp1 << 4) | Character.digit(tempChars[verifyMin * 2 + 1], 16);
                        byte verify = (byte) tmp1;
                        // Bytes are summed as signed values. For example, 01 02 03 with start 0,
                        // end 3 and len 1 sum to 6 and append "06". Bytes of 0x80 or more
                        // subtract. A negative total becomes eight two's-complement hex digits, of
                        // which pro keeps the last len*2.
                        sum += verify;
                        verifyMin++;
                    }
                    sb.append(pro(Integer.toHexString(sum), verifyReverse, Integer.parseInt(params[1]) * 2));
                    break;
                default:
                    break;
            }
        }
        matcher.appendTail(sb);

        return sb.toString();
    }
}
