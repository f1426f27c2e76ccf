/*
 * Keeps the controller's state per server: one instance per IP address in a static map, with
 * select making one of them current for the rest of the app. Each instance holds the parsed source
 * table and layouts plus user-given names for presets and sources. Both name maps load lazily from
 * SharedPreferences under a key made of the current server's IP and product name. They are stored
 * as Gson JSON and written back after each change. Lookups fall back from user names to the
 * server's KsNameModel and then to the caller's default.
 */
package com.jalrotro.kommander.cmd.model;

import app.result.JsonUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KsNameModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class KSData {
    /**
     * One list per group; the layout parser publishes a single group of six sources.
     */
    public List<List<Source>> sourceTable;
    public List<GridConfig> layouts;
    public List winList;

    public int[] dimensions;

    public KServer server;

    public boolean[][] cellMask;
    private Map<String, KsNameModel> nameModels = new HashMap<>();
    /**
     * Keyed by IP alone, so different products at the same IP share one instance.
     */
    private static Map<String, KSData> instances = new HashMap<>();
    private static KSData current;
    /**
     * Preset names keyed from 1; null until loadPresets runs.
     */
    public SparseArray presets = null;
    /**
     * Maps a source's start to a map from its end to the name; null until loadSources runs.
     */
    public SparseArray sourceNames = null;
    public int selectedIndex;
    public int lastIndex = -1;

    public int maxRows = 8;
    public int maxCols = 6;
    private Source selectedSource;

    /**
     * Package-private, so outside this package instances come only from select.
     */
    KSData() {
    }

    public static KSData getCurrent() {
        return current;
    }

    private void loadPresets() {
        // The storage key comes from KommanderMgr's current server, not from this instance's
        // server field.
        if (presets != null) return;
        Context context = MyApp.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("preset_save2", Context.MODE_PRIVATE);
        KServer instance = KommanderMgr.getInstance().getCurrentServer();
        String key = instance.getIp() + instance.getProductName();
        String json = sharedPreferences.getString(key, null);
        if (json != null) {
            try {
                // A parse failure leaves presets null, and the finally block substitutes an empty
                // map, so unreadable stored data counts as no names.
                presets = (SparseArray) JsonUtils.getGson().fromJson(json, new TypeToken<SparseArray<String>>() {
                }.getType());
            } catch (Throwable e) {

            } finally {
                if (presets == null) {
                    presets = new SparseArray<>();
                }
            }
            return;
        }
        // Reached only when the newer store has nothing for this key; the older store kept one
        // preset per line. Line i becomes key i + 1, and blank lines or lines equal to the default
        // text are skipped. The old entry is then deleted and the result saved to the newer store,
        // so later loads read the newer store.
        presets = new SparseArray<>();
        // 兼容老版本的数据
        sharedPreferences = context.getSharedPreferences("preset_save", Context.MODE_PRIVATE);
        json = sharedPreferences.getString(key, null);
        if (json != null) {
            String[] strings = json.split("\n");
            for (int i = 0; i < strings.length; i++) {
                String preset = strings[i];
                //用户自定义名称
                String defaultText = MyApp.getInstance().getString(R.string.text_default, i + 1);
                if (preset.length() != 0) {
                    if (!defaultText.equals(preset)) {
                        presets.put(i + 1, preset);
                    }
                }
            }
            sharedPreferences.edit().remove(key).apply();
            savePresets();
        }
    }

    private void loadSources() {
        // Same lazy load as loadPresets but without an older format; missing or unreadable JSON
        // yields an empty map.
        if (sourceNames != null) return;
        Context context = MyApp.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("source_save", Context.MODE_PRIVATE);
        KServer instance = KommanderMgr.getInstance().getCurrentServer();
        String key = instance.getIp() + instance.getProductName();
        String json = sharedPreferences.getString(key, null);
        if (json != null) {
            try {
                sourceNames = (SparseArray) JsonUtils.getGson().fromJson(json, new TypeToken<SparseArray<SparseArray<String>>>() {
                }.getType());
            } catch (Exception e) {

            } finally {
                if (sourceNames == null) {
                    sourceNames = new SparseArray<>();
                }
            }
        }
        if (sourceNames != null) {
            return;
        }
        sourceNames = new SparseArray<>();
    }

    private void saveSources() {
        Context context = MyApp.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("source_save", Context.MODE_PRIVATE);
        KServer instance = KommanderMgr.getInstance().getCurrentServer();
        String key = instance.getIp() + instance.getProductName();
        String json = JsonUtils.getGson().toJson(sourceNames);
        Logger.log(json);
        sharedPreferences.edit().putString(key, json).apply();
    }

    private void savePresets() {
        Context context = MyApp.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("preset_save2", Context.MODE_PRIVATE);
        KServer instance = KommanderMgr.getInstance().getCurrentServer();
        String key = instance.getIp() + instance.getProductName();
        String json = JsonUtils.getGson().toJson(presets);
        Logger.log(json);
        sharedPreferences.edit().putString(key, json).apply();
    }

    /**
     * Reuses the instance for this IP or creates one, then points its server at the given key each
     * time.
     */
    public static void select(KServer key) {
        current = instances.get(key.getIp());
        if (current == null) {
            current = new KSData();
            instances.put(key.getIp(), current);
        }
        Logger.log(instances.keySet(), getCurrent(), key.getIp(), getCurrent().sourceTable);
        current.server = key;
    }

    /**
     * Clears both name maps and writes them out empty, replacing the stored names for the current
     * server.
     */
    public void reset(Context context) {
        presets = new SparseArray<>();
        sourceNames = new SparseArray<>();
        saveSources();
        savePresets();
    }

    public List getPresetNames(Context context, int count) {
        List names = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            names.add(getPresetName(i, MyApp.getInstance().getString(R.string.text_default, i + 1)));
        }
        return names;
    }

    /**
     * Defaults to 20 when no count has been stored. The count lives in the older preset store
     * under a separate key, so the preset conversion's removal does not touch it.
     */
    public int getPresetCount(Context context) {
        KServer instance = KommanderMgr.getInstance().getCurrentServer();
        SharedPreferences sp = context.getSharedPreferences("preset_save", Context.MODE_PRIVATE);
        return sp.getInt(instance.getIp() + instance.getProductName() + "-count", 20);
    }

    public Source getSelectedSource() {
        if (selectedSource == null) {
            selectedSource = new Source();
        }
        return selectedSource;
    }

    public KsNameModel getNameModel() {
        // A null server uses the null key, which HashMap accepts.
        return nameModels.get(server == null ? null : server.getIp());
    }

    public void setNameModel(KsNameModel nm) {
        if (server == null) {
            nameModels.put(null, nm);
        } else {
            nameModels.put(server.getIp(), nm);
        }
    }

    /**
     * The index is zero-based here and stored one higher. Local names win over the name model's
     * userModeInfo, which in turn wins over def.
     */
    public String getPresetName(int index, String def) {
        index += 1;
        loadPresets();
        String result = (String) presets.get(index);
        if (result != null) {
            return result;
        }
        if (getNameModel() != null) {
            result = getNameModel().userModeInfo.get(index);
            if (result != null) {
                return result;
            }
        }
        return def;
    }

    public void setPresetName(Context context, int index, String name) {
        putPreset(index, name);
    }

    public void setPresetCount(Context context, int count) {
        Context app = context;
        SharedPreferences sp = app.getSharedPreferences("preset_save", Context.MODE_PRIVATE);
        KServer instance = KommanderMgr.getInstance().getCurrentServer();
        // commit writes synchronously, unlike the apply used by the other saves.
        sp.edit().putInt(instance.getIp() + instance.getProductName() + "-count", count).commit();
    }

    public void putPreset(int index, String content) {
        loadPresets();
        index += 1;
        // Null or empty content removes the name, so getPresetName falls back again.
        if (TextUtils.isEmpty(content)) {
            presets.remove(index);
        } else {
            presets.put(index, content);
        }
        savePresets();
    }

    public void setSourceName(Source source, String name) {
        loadSources();
        SparseArray inner = (SparseArray) sourceNames.get(source.start);
        if (inner == null) {
            inner = new SparseArray();
            sourceNames.put(source.start, inner);
        }
        // Removing a name leaves the inner map in place even when it becomes empty.
        if (TextUtils.isEmpty(name)) {
            inner.remove(source.end);
        } else {
            inner.put(source.end, name);
        }
        saveSources();
    }

    /**
     * Looks up start, then end, first in local names and then in the name model's sourceInfo,
     * returning def when neither has one.
     */
    public String getSourceName(Source source, String def) {
        loadSources();
        SparseArray inner = (SparseArray) sourceNames.get(source.start);
        String result;
        if (inner != null) {
            result = (String) inner.get(source.end);
            if (result != null) {
                return result;
            }
        }

        if (getNameModel() != null) {
            SparseArray<String> device = getNameModel().sourceInfo.get(source.start);
            if (device != null) {
                result = device.get(source.end);
                if (result != null) {
                    return result;
                }
            }
        }
        return def;
    }

    public String getWinText(int sid, int mode, Layer win, String def) {
        // Any exception in the chain, such as no name model or a missing entry, yields def;
        // win.flag is set by the layout parser to one below the window number byte.
        try {
            return getNameModel().winInfo.get(sid).get(mode).get(win.flag);
        } catch (Exception e) {
            return def;
        }
    }

}
