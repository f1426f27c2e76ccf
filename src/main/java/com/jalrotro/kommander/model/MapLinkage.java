/*
 * Holds, per button id, a set of ids to close and a set to open, and converts that map to and from
 * JSON with Gson. The adapter writes one JSON array with one object per map entry: the key goes
 * under "btnGuid", and the close and open sets go under "btnClose" and "btnOPen". Reading does the
 * same in reverse. typeAdapter() returns the adapter typed as Object, which is the parameter type
 * of Gson's registerTypeAdapter.
 */
package com.jalrotro.kommander.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapLinkage extends HashMap<String, MapLinkage.MapLinkageModel> {

    /**
     * Either set can be null, for example when the JSON object has no matching key.
     */
    public static class MapLinkageModel {
        public Set<String> close;
        public Set<String> open;
    }

    /**
     * Reads and writes the linkage as a JSON array of {btnGuid, btnClose, btnOPen} objects.
     */
    private static class MapLinkageTypeAdapter implements JsonDeserializer<MapLinkage>, JsonSerializer<MapLinkage> {


        @Override
        public JsonElement serialize(MapLinkage src, Type typeOfSrc, JsonSerializationContext context) {
            // The array is sized to the entry count. Its element order follows HashMap iteration,
            // so it is not a stable order.
            JsonArray jsonElements = new JsonArray(src.size());
            for (Map.Entry<String, MapLinkageModel> stringMapLinkageModelEntry : src.entrySet()) {
                JsonObject object = new JsonObject();
                object.addProperty("btnGuid", stringMapLinkageModelEntry.getKey());
                MapLinkageModel model = stringMapLinkageModelEntry.getValue();
                // A null set is passed to context.serialize and written as JSON null.
                object.add("btnClose", context.serialize(model.close));
                object.add("btnOPen", context.serialize(model.open));
                jsonElements.add(object);
            }
            return jsonElements;
        }

        @Override
        public MapLinkage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A TypeToken is needed because the Set<String> element type is erased at runtime, and
            // Gson needs it to build the sets.
            Type type = new TypeToken<Set<String>>() {
            }.getType();
            // A JSON null gives a null map, not an empty one.
            if (json.isJsonNull()) return null;

            MapLinkage map = new MapLinkage();

            // Input that is not an array makes getAsJsonArray throw.
            JsonArray asJsonArray = json.getAsJsonArray();
            for (int i = 0; i < asJsonArray.size(); i++) {
                JsonObject jsonObject = asJsonArray.get(i).getAsJsonObject();
                MapLinkageModel m = new MapLinkageModel();
                m.close = context.deserialize(jsonObject.get("btnClose"), type);
                m.open = context.deserialize(jsonObject.get("btnOPen"), type);
                // If a btnGuid repeats, the later object replaces the earlier one. An object
                // without btnGuid throws a NullPointerException here.
                map.put(jsonObject.get("btnGuid").getAsString(), m);
            }

            return map;
        }
    }

    public static Object typeAdapter() {
        return new MapLinkageTypeAdapter();
    }
}
