/*
 * Process-wide store for connection settings. JSON files in the app's private "json_data"
 * directory hold the device id, the saved server list and the module list. The "kommander_config"
 * preferences hold flags, list mode and branding. The server list is read from disk again on every
 * lookup, and recordServer keeps it ordered with the most recently used server first. The selected
 * server is held only in memory.
 */
package com.jalrotro.kommander;

import app.result.JsonUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KommanderMgr {

    /**
     * The instance is created eagerly when the class loads, and its constructor reads files
     * through MyApp.getInstance(). So the class must first be used after MyApp.onCreate has set
     * that instance.
     */
    private static final KommanderMgr instance = new KommanderMgr();
    private String deviceId;
    private KServer currentServer;

    private KommanderMgr() {
        loadDeviceId();
    }

    public static KommanderMgr getInstance() {
        return instance;
    }

    private void loadDeviceId() {
        try {
            // Any failure to read leaves deviceId null, which triggers the fallback below.
            deviceId = (String) JsonUtils.readTyped(deviceFile("deviceId"), String.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        if (deviceId == null) {
            // The fallback is the brand and model joined by a space. For example, brand "acme" and
            // model "X1" give "acme X1". It is saved so later launches read the same value.
            deviceId = Build.BRAND + " " + Build.MODEL;
            try {
                JsonUtils.writeObject(deviceId, deviceFile("deviceId"));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static File deviceFile(String fileName) {
        return new File(MyApp.getInstance().getDir("json_data", Context.MODE_PRIVATE), fileName);
    }

    private static SharedPreferences getConfigPrefs() {
        return MyApp.getInstance().getSharedPreferences("kommander_config", Context.MODE_PRIVATE);
    }

    public Boolean getZkCommandProcess() {
        // This defaults to true when the flag was never stored.
        return getConfigPrefs().getBoolean("zk_command_process", true);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public KServer getCurrentServer() {
        return currentServer;
    }

    public KServer findServerByIp(String ip) {
        List<KServer> serverList = null;
        try {
            // A missing file leaves serverList null, so the method returns null and nothing is
            // found.
            serverList = (List<KServer>) JsonUtils.readTyped(deviceFile("kommander_server_list"), new TypeToken<List<KServer>>() {
            }.getType());
        } catch (FileNotFoundException e) {

        }
        KServer connectedServer = null;
        if (serverList != null) {
            for (KServer kServer : serverList) {
                // ip must not be null. The first entry with an equal ip wins.
                if (ip.equals(kServer.getIp())) {
                    connectedServer = kServer;
                    break;
                }
            }
        }
        if (connectedServer != null) {
            // An empty play URL is filled with DisplayConfig.rtspUrl on the returned object only.
            // The change is not written back to the file.
            if (TextUtils.isEmpty(connectedServer.getPlayUrl())) {
                connectedServer.setPlayUrl(DisplayConfig.rtspUrl);
            }
            return connectedServer;
        }
        return null;
    }

    /**
     * Like findServerByIp, but ip, username and mode type must all match.
     */
    public KServer findServer(String ip, String username, int type) {
        List<KServer> serverList = null;
        try {
            serverList = (List<KServer>) JsonUtils.readTyped(deviceFile("kommander_server_list"), new TypeToken<List<KServer>>() {
            }.getType());
        } catch (FileNotFoundException e) {

        }
        KServer connectedServer = null;
        if (serverList != null) {
            for (KServer kServer : serverList) {
                // TextUtils.equals treats two null usernames as equal, so an entry saved without a
                // username matches a null argument.
                if (ip.equals(kServer.getIp()) && TextUtils.equals(kServer.getUsername(), username) && type == kServer.getModeType()) {
                    connectedServer = kServer;
                    break;
                }
            }
        }
        if (connectedServer != null) {
            if (TextUtils.isEmpty(connectedServer.getPlayUrl())) {
                connectedServer.setPlayUrl(DisplayConfig.rtspUrl);
            }
            return connectedServer;
        }
        return null;
    }

    /**
     * This never returns null. A missing file or null content gives a new empty list, which
     * callers can change and save.
     */
    public List<KServer> getServerList() {
        try {
            List<KServer> list = (List<KServer>) JsonUtils.readTyped(deviceFile("kommander_server_list"), new TypeToken<List<KServer>>() {
            }.getType());
            if (list != null) return list;
        } catch (FileNotFoundException e) {
        }
        return new ArrayList<>();
    }

    public int getListModeType() {
        return getConfigPrefs().getInt("list_mode_type", 0);
    }

    public void saveServerList(List<KServer> list) {
        try {
            // This overwrites the whole file. An IOException is only printed, so the caller cannot
            // tell that the save failed.
            JsonUtils.writeObject(list, deviceFile("kommander_server_list"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        try {
            JsonUtils.writeObject(deviceId, deviceFile("deviceId"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListModeType(int type) {
        // commit writes synchronously, unlike the apply used in setBranding.
        getConfigPrefs().edit().putInt("list_mode_type", type).commit();
    }

    /** The central-control module list last loaded, kept for offline use; null when none was saved. */
    public List<FunctionTab> getModules() {
        try {
            // This reads the list on every call. A missing file gives null rather than an empty
            // list.
            return (List<FunctionTab>) JsonUtils.readTyped(deviceFile("kommander_modules"), new FunctionTabListType(this).getType());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void setModules(List<FunctionTab> modules) {
        try {
            JsonUtils.writeObject(modules, deviceFile("kommander_modules"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The central-control branding images (base64): [name, logo]. */
    public String[] getBranding() {
        // Either element is null when that key was never stored.
        return new String[]{getConfigPrefs().getString("zk_brand_name", null), getConfigPrefs().getString("zk_brand_logo", null)};
    }

    public void setBranding(String name, String logo) {
        getConfigPrefs().edit().putString("zk_brand_name", name).putString("zk_brand_logo", logo).apply();
    }

    public void selectServer(KServer server) {
        recordServer(server, true);
    }

    public void recordServer(KServer server, boolean isRecordCurrentServer) {
        // The login time is stamped only for a real selection. recordServer(server, false) keeps
        // the time the server already had.
        if (isRecordCurrentServer) server.setLastLoginTime(new Date());
        currentServer = server;
        if (server.getIp() == null || "0.0.0.0".equals(server.getIp())) {
            return;
        }
        List<KServer> serverList = getServerList();
        for (int i = 0; i < serverList.size(); i++) {
            KServer kServer = serverList.get(i);
            // Only the first similar entry is replaced, and the new object moves to the front. For
            // example, with [A, B, C] and a server similar to B, the list becomes [new B, A, C].
            if (kServer.isSimilar(server)) {
                serverList.remove(i);
                serverList.add(0, server);
                saveServerList(serverList);
                return;
            }
        }
        // A server with no similar entry is put first, so index 0 is always the most recently
        // recorded server.
        serverList.add(0, server);
        saveServerList(serverList);
    }
}
