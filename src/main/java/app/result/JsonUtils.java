/*
 * Builds one configured Gson once, at class load, and every helper here reads or writes through
 * it, so they share the same SparseArray handling and field exclusion.
 */
package app.result;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * The app's one Gson (SparseArray fields as int-keyed objects; fields marked
 * {@code @Expose(serialize = false, deserialize = false)} left out) and the JSON file helpers.
 */
public abstract class JsonUtils {
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new SparseArrayTypeAdapterFactory())
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    Expose expose = f.getAnnotation(Expose.class);
                    // A field is skipped only when both flags are false, and then in both
                    // directions; @Expose(serialize = false) alone still serializes it, and fields
                    // without @Expose stay in.
                    return expose != null && !expose.serialize() && !expose.deserialize();
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public static Gson getGson() {
        return gson;
    }

    public static <T> T fromStream(InputStream is, Class<T> type) {
        // The stream is not closed here; the caller keeps it.
        return gson.fromJson(new InputStreamReader(is), type);
    }

    /**
     * A missing file throws FileNotFoundException; an empty file gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readTyped(File file, Type type) throws FileNotFoundException {
        // The file is opened before the try, so a missing file throws before there is anything to
        // close.
        FileReader reader = new FileReader(file);
        try {
            return (T) gson.fromJson(reader, type);
        } finally {
            try {
                // A failure to close is swallowed, so it cannot replace the parsed result.
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void writeObject(Object object, File file) throws IOException {
        // FileWriter truncates an existing file, and the writer is closed, and so flushed, even
        // when Gson fails.
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(object, writer);
        }
    }
}
