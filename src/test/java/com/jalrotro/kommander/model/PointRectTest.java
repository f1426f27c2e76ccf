/*
 * Checks that a ProgramFile's dstRect, given as dotted corner keys, becomes a PointRect whose
 * size, hit test and rotation work about its centre.
 */
package com.jalrotro.kommander.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.result.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointRectTest {

    @Test
    public void rectFromDottedKeysRotatesAboutItsCentreAndHitTestsOnItsAxes() {
        PointRect r = JsonUtils.getGson().fromJson("{\"id\":\"1\",\"dstRect\":{\"leftTop.x\":0,\"leftTop.y\":0,"
                + "\"rightTop.x\":10,\"rightTop.y\":0,\"leftBottom.x\":0,\"leftBottom.y\":4,"
                + "\"rightBottom.x\":10,\"rightBottom.y\":4}}", ProgramFile.class).getPosition();
        assertEquals(10, r.getWidth(), 0);
        assertEquals(4, r.getHeight(), 0);
        // Unrotated, the rect covers x 0..10 and y 0..4.
        assertTrue(r.contains(5, 2));
        assertFalse(r.contains(5, 5));

        r.setAngle(r.getAngle() + 90);
        assertEquals(90, r.getAngle(), 0.01);
        assertEquals(10, r.getWidth(), 0.001);
        assertEquals(4, r.getHeight(), 0.001);
        // Turned 90 degrees about its centre (5, 2), it spans x 3..7 and y -3..7, so (5, 6) is
        // inside and (9, 2) is not.
        assertTrue(r.contains(5, 6));
        assertFalse(r.contains(9, 2));
    }
}
