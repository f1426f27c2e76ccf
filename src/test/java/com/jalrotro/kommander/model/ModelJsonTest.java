/*
 * Checks the Gson mapping of three models: a KommanderMsg written and read back, the nested sparse
 * arrays of KsNameModel, and the time and date objects of Schedule.
 */
package com.jalrotro.kommander.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.result.JsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    @Test
    public void kommanderMsgRoundTripsUnderBothCommandKeys() throws Exception {
        KommanderMsg msg = KommanderMsg.canvasPosition(12.5f, -3f).timeout(6);
        String json = JsonUtils.getGson().toJson(msg);

        JSONObject wire = new JSONObject(json);
        // The command name is written under both keys, so a reader of either one gets it.
        assertEquals(KommanderMsg.KommanderMsg_UpdateViewCanvasInfo, wire.getString("KapolloMsg"));
        assertEquals(KommanderMsg.KommanderMsg_UpdateViewCanvasInfo, wire.getString("KommanderMsg"));
        assertEquals(msg.getIdentificationID(), wire.getString("identificationID"));
        // 12.5 comes out as 13, so the offset is rounded before or while it is written.
        assertEquals(13, wire.getJSONObject("params").getInt("cavasXOffset"));
        assertFalse(wire.has("timeout"));

        // The params come back as boxed Double values, hence the cast of cavasYOffset below.
        KommanderMsg back = JsonUtils.getGson().fromJson(json, KommanderMsg.class);
        assertEquals(msg.getCmd(), back.getCmd());
        assertEquals(-3.0, (Double) back.getParams().get("cavasYOffset"), 0);
    }

    @Test
    public void ksNameModelReadsNestedSparseArrays() {
        // The JSON keys are numeric strings that become int keys, two levels deep for sourceInfo
        // and three for winInfo.
        KsNameModel names = JsonUtils.getGson().fromJson(
                "{\"sourceInfo\":{\"1\":{\"2\":\"Cam\"}},\"winInfo\":{\"0\":{\"1\":{\"3\":\"W3\"}}}}", KsNameModel.class);
        assertEquals("Cam", names.sourceInfo.get(1).get(2));
        assertEquals("W3", names.winInfo.get(0).get(1).get(3));
    }

    @Test
    public void scheduleTimesAndDatesAreRead() {
        List<Schedule> schedules = JsonUtils.getGson().fromJson("[{\"taskName\":\"T\","
                        + "\"exectime\":{\"hour\":8,\"minute\":30,\"second\":0},\"startDate\":{\"year\":2024,\"month\":3,\"day\":7}}]",
                new com.google.gson.reflect.TypeToken<List<Schedule>>() {
                }.getType());
        Schedule s = schedules.get(0);
        // toString shows hours and minutes zero-padded and leaves out the seconds; toSecondOfDay
        // gives 8 * 3600 + 30 * 60 = 30600.
        assertEquals("08:30", s.getExectime().toString());
        assertEquals(8 * 3600 + 30 * 60, s.getExectime().toSecondOfDay());
        assertEquals(LocalDate.of(2024, 3, 7).toEpochDay(), s.getStartDate().toEpochDay());
        assertEquals(4, s.getStartDate().getDayOfWeek()); // a Thursday
    }
}
