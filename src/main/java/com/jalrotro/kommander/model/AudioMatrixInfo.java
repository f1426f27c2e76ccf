/*
 * Resolves which audio input ids belong to a signal source and which audio output ids belong to a
 * window, using two lists of id mappings. On the first lookup, each list is turned into a cached
 * map keyed by source or window id. The map values are id strings expanded from comma lists and
 * numeric ranges. getSourceInput and getWindowOutput look up a grid cell by its "column-row" key.
 * In the first column they fall back to a plain index key, and otherwise they derive a default
 * pair of ids from the index.
 */
package com.jalrotro.kommander.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioMatrixInfo {
    private List<SignalSourceAudioInputMap> signalSourceAudioInputMap;
    private List<WindowAudioOutputMap> windowAudioOutputMap;

    /**
     * Both maps are built on the first lookup and never reset, so the mapping lists must be set
     * before that first call. Setting them later leaves the old map in use.
     */
    private Map<String, List<String>> sourceMap;
    private Map<String, List<String>> windowMap;

    /**
     * One mapping entry. Its audioInputID can hold a comma list with ranges, such as "1,3-5",
     * which processValue expands.
     */
    public static class SignalSourceAudioInputMap {
        private String audioInputID;
        private String signalSourceID;

        public String getAudioInputID() {
            return audioInputID;
        }

        public String getSignalSourceID() {
            return signalSourceID;
        }

        public void setAudioInputID(String audioInputID) {
            this.audioInputID = audioInputID;
        }

        public void setSignalSourceID(String signalSourceID) {
            this.signalSourceID = signalSourceID;
        }
    }

    public static class WindowAudioOutputMap {
        private String audioOutputID;
        private String windowID;

        public String getAudioOutputID() {
            return audioOutputID;
        }

        public String getWindowID() {
            return windowID;
        }

        public void setAudioOutputID(String audioOutputID) {
            this.audioOutputID = audioOutputID;
        }

        public void setWindowID(String windowID) {
            this.windowID = windowID;
        }
    }

    /**
     * Groups entries by source id, and entries that share an id are merged into one list. A null
     * list gives an empty map, and that empty map is cached too.
     */
    private Map<String, List<String>> getSignalSourceAudioInputMaps() {
        if (sourceMap != null) {
            return sourceMap;
        }
        sourceMap = new HashMap<>();
        if (signalSourceAudioInputMap == null) {
            return sourceMap;
        }
        for (SignalSourceAudioInputMap item : signalSourceAudioInputMap) {
            List<String> inoutIds = sourceMap.get(item.getSignalSourceID());
            if (inoutIds == null) {
                inoutIds = new ArrayList<>();
                sourceMap.put(item.getSignalSourceID(), inoutIds);
            }
            processValue(inoutIds, item.getAudioInputID());
        }
        return sourceMap;
    }

    private Map<String, List<String>> getWindowAudioOutputMaps() {
        if (windowMap != null) {
            return windowMap;
        }
        windowMap = new HashMap<>();
        if (windowAudioOutputMap == null) {
            return windowMap;
        }
        for (WindowAudioOutputMap item : windowAudioOutputMap) {
            List<String> inoutIds = windowMap.get(item.getWindowID());
            if (inoutIds == null) {
                inoutIds = new ArrayList<>();
                windowMap.put(item.getWindowID(), inoutIds);
            }
            processValue(inoutIds, item.getAudioOutputID());
        }
        return windowMap;
    }

    /**
     * Adds the ids named by value to values without duplicates, keeping first-seen order. The
     * whole string is trimmed and split on commas. A part with no dash is added as is, and a part
     * with exactly one dash is expanded as an inclusive numeric range. Example: "1,3-5,3" adds 1,
     * 3, 4, 5. A part like "1-2-3" is skipped, a non-numeric range is dropped by the catch, and a
     * range whose start exceeds its end adds nothing.
     */
    private static void processValue(List<String> values, String value) {
        value = value.trim();
        String[] idArr = value.split(",");
        for (String id : idArr) {
            if (!id.contains("-")) {
                if (!values.contains(id)) {
                    values.add(id);
                }
                continue;
            }
            String[] idRange = id.split("-");
            if (idRange.length != 2) {
                continue;
            }
            try {
                int idStart = Integer.parseInt(idRange[0]);
                int endStart = Integer.parseInt(idRange[1]);
                for (int i = idStart; i <= endStart; i++) {
                    String temp = String.valueOf(i);
                    if (!values.contains(temp)) values.add(temp);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public List<SignalSourceAudioInputMap> getSignalSourceAudioInputMap() {
        return signalSourceAudioInputMap;
    }

    /**
     * @param cols  输入列
     * @param rows  输入行
     * @param index 输入索引
     */
    public List<String> getSourceInput(int cols, int rows, int index) {
        // The key is one-based "column-row", so cols 0 with rows 2 looks up "1-3". Only in the
        // first column does a miss fall back to the one-based index key, so index 4 looks up "5".
        // With no match, a new list of two ids is built from the zero-based index: index 3 gives
        // "6" and "7". Matched lists are the cached ones, so changes a caller makes to them
        // persist.
        Map<String, List<String>> signalSourceAudioInputMaps = getSignalSourceAudioInputMaps();
        List<String> outputGuids = signalSourceAudioInputMaps.get((cols + 1) + "-" + (rows + 1));
        if (outputGuids == null && cols == 0) {
            // 如果是第一列 没找到根据传入索引去找
            outputGuids = signalSourceAudioInputMaps.get(String.valueOf(index + 1));
        }
        if (outputGuids != null) {
            return outputGuids;
        }
        outputGuids = new ArrayList<>();
        outputGuids.add(String.valueOf(index * 2));
        outputGuids.add(String.valueOf(index * 2 + 1));
        return outputGuids;
    }

    /**
     * @return 获取窗口所对应的音频输出id
     */
    public List<String> getWindowOutput(int cols, int rows, int index) {
        // Uses the same key order and default pair as getSourceInput, but against the
        // window-to-output map.
        Map<String, List<String>> windowMap = getWindowAudioOutputMaps();
        List<String> guids = windowMap.get((cols + 1) + "-" + (rows + 1));
        if (guids == null && cols == 0) {
            guids = windowMap.get(String.valueOf(index + 1));
        }
        if (guids != null) {
            return guids;
        }
        guids = new ArrayList<>();
        guids.add(String.valueOf(index * 2));
        guids.add(String.valueOf(index * 2 + 1));
        return guids;
    }

    public List<WindowAudioOutputMap> getWindowAudioOutputMap() {
        return windowAudioOutputMap;
    }

    public void setSignalSourceAudioInputMap(List<SignalSourceAudioInputMap> signalSourceAudioInputMap) {
        this.signalSourceAudioInputMap = signalSourceAudioInputMap;
    }

    public void setWindowAudioOutputMap(List<WindowAudioOutputMap> windowAudioOutputMap) {
        this.windowAudioOutputMap = windowAudioOutputMap;
    }
}
