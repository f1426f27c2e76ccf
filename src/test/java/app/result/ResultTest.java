/*
 * Checks three app-wide helpers. ServiceLocator must hand back the very Closeable registered with
 * it. JsonUtils writes a server list to a file and reads it back through a TypeToken, and its Gson
 * writes a SparseArray as a JSON object keyed by the integer keys. Settings keeps auto-refresh,
 * auto-login and language, and DisplayUtils puts the saved language into the context's
 * configuration.
 */
package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.model.KServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    @Test
    public void connectionIsHandedToTheMainScreen() {
        // A no-op lambda is enough, because only identity is checked: get must return this
        // instance itself, not an equal copy.
        Closeable connection = () -> { };
        ServiceLocator.register(connection);
        Closeable taken = ServiceLocator.get();
        assertSame(connection, taken);
    }

    @Test
    public void jsonFileRoundTripSkipsTheLiveConnection() throws Exception {
        KServer server = new KServer();
        server.setServerName("S1");
        // The server holds a lambda set through setObj, so the round trip below passes only if
        // writeObject does not fail on it.
        server.setObj(() -> { });
        File file = File.createTempFile("json", ".txt");

        JsonUtils.writeObject(Collections.singletonList(server), file);
        List<KServer> back = JsonUtils.readTyped(file, new TypeToken<List<KServer>>() { }.getType());
        assertEquals("S1", back.get(0).getServerName());

        SparseArray<String> names = new SparseArray<>();
        // Key 10 goes in before key 3, yet the expected JSON lists "3" first. SparseArray keeps
        // its keys sorted, so the output follows key order, not insertion order.
        names.put(10, "b");
        names.put(3, "a");
        String json = JsonUtils.getGson().toJson(names);
        assertEquals("{\"3\":\"a\",\"10\":\"b\"}", json);
        // Reading back goes through the TypeToken, and the object key "10" has to become int key
        // 10 again for get(10) to find "b".
        SparseArray<String> read = JsonUtils.getGson().fromJson(json, new TypeToken<SparseArray<String>>() { }.getType());
        assertEquals("b", read.get(10));
    }

    @Test
    public void settingsPersistAndTheSavedLanguageIsApplied() {
        Context context = RuntimeEnvironment.getApplication();
        // Until setLanguage is called, the stored language falls back to the default locale's tag.
        assertEquals(Locale.getDefault().toLanguageTag(), Settings.getInstance().getLanguage());
        Settings.getInstance().setAutoRefresh(5000);
        Settings.getInstance().setAutoLogin(true);
        Settings.getInstance().setLanguage("zh-CN");
        assertEquals(5000, Settings.getInstance().getAutoRefresh());
        assertTrue(Settings.getInstance().isAutoLogin());

        // applySavedLocale reads the stored "zh-CN", and the check expects it as the first locale
        // of the context's resources.
        DisplayUtils.applySavedLocale(context);
        assertEquals(Locale.forLanguageTag("zh-CN"), context.getResources().getConfiguration().getLocales().get(0));
    }
}
