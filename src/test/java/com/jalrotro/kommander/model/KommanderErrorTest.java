/*
 * Checks how KommanderError chooses its code and message, from a device reply or from a code
 * alone, and how process picks one error out of an RxJava CompositeException.
 */
package com.jalrotro.kommander.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jalrotro.kommander.R;

import io.reactivex.exceptions.CompositeException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KommanderErrorTest {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void replyDataPicksCodeAndText() throws Exception {
        // An Authentication reply with error 3 becomes the password code but carries the
        // role-change message.
        KommanderError roleChanged = new KommanderError(0, KommanderMsg.KommanderMsg_Authentication, new JSONObject("{\"error\":3}"));
        assertEquals(KommanderError.CODE_PASSWORD_ERROR, roleChanged.code);
        assertEquals(text(R.string.authentication_change_roel), roleChanged.getMessage());
        // For another command, the reply's errorMsg text becomes the message as it is.
        assertEquals("busy", new KommanderError(0, "KommanderMsg_Play", new JSONObject("{\"errorMsg\":\"busy\"}")).getMessage());
        assertEquals(text(R.string.disconnect), new KommanderError(KommanderError.CODE_CLOSED).getMessage());
        // A cancel carries an empty message, not null.
        assertEquals("", new KommanderError(KommanderError.CODE_CANCEL).getMessage());
    }

    @Test
    public void firstUsefulErrorIsTakenFromACompositeError() {
        KommanderError connectTimeout = new KommanderError(KommanderError.CODE_CONNECT_TIMEOUT);
        KommanderError password = new KommanderError(KommanderError.CODE_PASSWORD_ERROR);
        // The connect timeout comes first yet is passed over for the password error, and the plain
        // RuntimeException is not returned.
        assertSame(password, KommanderError.process(new CompositeException(connectTimeout, password, new RuntimeException())));
        assertSame(connectTimeout, KommanderError.process(connectTimeout));
    }
}
