/*
 * Builds the JSON command strings sent for window, screen, preset and device actions. Every method
 * returns a one-element array holding a single object with "cmd" and "object" keys plus fields
 * taken from its arguments. Most screen, window, slot and channel indices from Layer and
 * GridConfig are written plus one, while preset ids, crop values and positions are written as
 * given. The methods share no state, so they can be called in any order. The two screen-mode
 * methods delegate to one private builder.
 */
package app.command;

import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract with only static members, so it acts as a holder of helpers and is not
 * instantiated directly.
 */
public abstract class CommandJson {

    /**
     * Both screenId and userScreenId come from win.winId + 1, and windowId comes from win.flag +
     * 1. For example, winId 0, flag 2, group 1, inputId 3 and camera 5 give screenId 1, windowId
     * 3, slot 2, channel 4 and crop 5, because camera is not shifted.
     */
    public static String switchSourceJson(Layer win, int group, int inputId, int camera) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "swsrc");
            command.put("object", "window");
            command.put("screenId", win.winId + 1);
            command.put("userScreenId", win.winId + 1);
            command.put("windowId", win.flag + 1);
            command.put("workmode", 0);
            JSONObject source = new JSONObject();
            // The nested object is attached before it is filled; this works because put stores the
            // object itself, so the keys added next still appear in the output.
            command.put("source", source);
            source.put("slot", group + 1);
            source.put("channel", inputId + 1);
            source.put("crop", camera);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and callers need no try block;
            // put only throws it for invalid keys or values.
            throw new RuntimeException(e);
        }
        // Wrapping the one command in an array gives every builder the same outer shape.
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }


    /**
     * presetId is written as given, with no plus-one shift.
     */
    public static String loadPresetJson(int presetId) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "load");
            command.put("object", "preset");
            command.put("presetId", presetId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }


    /**
     * Same fields as the rename command except the cmd value; presetName is written as given.
     */
    public static String savePresetJson(int presetId, String presetName) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "save");
            command.put("object", "preset");
            command.put("presetId", presetId);
            command.put("presetName", presetName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    /**
     * Differs from bringWindowToFrontJson only in the action value, 1 here and 2 there.
     */
    public static String sendWindowToBackJson(Layer win) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "layer");
            command.put("workmode", 0);
            command.put("object", "window");
            command.put("screenId", win.winId + 1);
            command.put("windowId", win.flag + 1);
            command.put("action", 1);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    public static String bringWindowToFrontJson(Layer win) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "layer");
            command.put("workmode", 0);
            command.put("object", "window");
            command.put("screenId", win.winId + 1);
            command.put("windowId", win.flag + 1);
            command.put("action", 2);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    /**
     * The position values are copied unshifted from win.pos, with width and height written under
     * the short keys w and h.
     */
    public static String moveWindowJson(Layer win) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "move");
            command.put("workmode", 0);
            command.put("object", "window");

            command.put("screenId", win.winId + 1);
            command.put("windowId", win.flag + 1);

            JSONObject pos = new JSONObject();
            command.put("position", pos);

            pos.put("x", win.pos.x);
            pos.put("y", win.pos.y);
            pos.put("w", win.pos.width);
            pos.put("h", win.pos.height);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    public static String closeWindowJson(Layer win) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "close");
            command.put("workmode", 0);
            command.put("object", "window");
            command.put("screenId", win.winId + 1);
            command.put("windowId", win.flag + 1);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    /**
     * Sends screen id winConfig.id + 1 with action 3; sync becomes 1 or 0, so id 0 with sync true
     * gives screenId 1, action 3, value 1.
     */
    public static String setScreenModeOnJson(GridConfig winConfig, boolean sync) {
        return screenCommonJson(winConfig.id + 1, 3, sync ? 1 : 0);
    }

    /**
     * Same as the on variant but with action 4.
     */
    public static String setScreenModeOffJson(GridConfig winConfig, boolean sync) {
        return screenCommonJson(winConfig.id + 1, 4, sync ? 1 : 0);
    }

    public static String renamePresetJson(int presetId, String presetName) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "rename");
            command.put("object", "preset");
            command.put("presetId", presetId);
            command.put("presetName", presetName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }


    /**
     * Callers pass sid already shifted by one, so no offset is added here.
     */
    private static String screenCommonJson(int sid, int action, int value) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "common");
            command.put("object", "screen");
            command.put("screenId", sid);
            command.put("action", action);
            command.put("value", value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    /**
     * Reuses the window close command, but with windowId fixed at 0 and the screen taken from the
     * GridConfig, so no Layer is needed.
     */
    public static String closeScreenJson(GridConfig winConfig) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "close");
            command.put("workmode", 0);
            command.put("object", "window");
            command.put("screenId", winConfig.id + 1);
            command.put("windowId", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    /**
     * Unlike the other window commands this one carries no windowId; slot and channel come from
     * the layer's groupId and sourceId plus one, and crop is fixed at 0.
     */
    public static String openWindowJson(Layer win) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "open");
            command.put("workmode", 0);
            command.put("object", "window");
            command.put("screenId", win.winId + 1);
            JSONObject source = new JSONObject();
            command.put("source", source);
            source.put("slot", win.groupId + 1);
            source.put("channel", win.sourceId + 1);
            source.put("crop", 0);

            JSONObject pos = new JSONObject();
            command.put("position", pos);

            pos.put("x", win.pos.x);
            pos.put("y", win.pos.y);
            pos.put("w", win.pos.width);
            pos.put("h", win.pos.height);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    /**
     * The address strings are written as given, with no format check here.
     */
    public static String setNetworkJson(String ip, String netmask, String gateway) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "net");
            command.put("object", "device");
            command.put("ip", ip);
            command.put("netmask", netmask);
            command.put("gateway", gateway);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    public static String getNetJson() {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "getnet");
            command.put("object", "device");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    /**
     * The action value is fixed at 2 and no argument changes it.
     */
    public static String factoryResetJson() {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "factory");
            command.put("object", "device");
            command.put("action", 2);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray commands = new JSONArray();
        commands.put(command);
        return commands.toString();
    }

    /**
     * Built by string concatenation rather than JSONObject, so there is no JSONException path; the
     * result is the one-element array with cmd "connect" and object "device".
     */
    public static String connectJson() {
        return "[{" +
                "\"cmd\":" + "\"connect\"," +
                "\"object\":\"device\"" +
                "}]";
    }
}
