/*
 * Checks how VideoTiming is built. 1600x1200 at 60 is in the timing table, so it takes that
 * entry's code, back porch and pixel clock. A size outside the table gets code 0, fixed horizontal
 * timings and a 60 Hz frame rate whatever rate was asked for. Each test calls computeFrameRate
 * before it reads getFrameRate.
 */
package com.jalrotro.kommander;

import static org.junit.Assert.assertEquals;

import com.jalrotro.kommander.DisplayConfig.VideoTiming;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayConfigTest {

    @Test
    public void tabledTimingGivesSixtyHertz() {
        VideoTiming vt = VideoTiming.createFromResolution(new DisplayConfig.Resolution(1600, 1200), 60);
        vt.computeFrameRate();
        assertEquals(104, vt.code);
        assertEquals(42, vt.vBackPorch);
        assertEquals(148500, vt.pixelClock);
        assertEquals(60f, vt.getFrameRate(), 0.01f);
    }

    @Test
    public void untabledSizeGetsDefaultTiming() {
        // The request is for 50 Hz, but the rate and toString both come out at 60. An untabled
        // size does not keep the requested rate.
        VideoTiming vt = VideoTiming.create(800, 1600, 0, 50);
        vt.computeFrameRate();
        assertEquals(0, vt.code);
        assertEquals(101, vt.hFrontPorch);
        assertEquals(101, vt.hSyncWidth);
        assertEquals(102, vt.hBackPorch);
        assertEquals(60f, vt.getFrameRate(), 0.1f);
        assertEquals("800x1600@60", vt.toString());
    }

    @Test
    public void untabledSizeAtSixtyHertzKeepsItsSize() {
        // At 60 Hz an untabled size keeps the width and height it was given.
        VideoTiming vt = VideoTiming.create(800, 1600, 0, 60);
        assertEquals(800, vt.width);
        assertEquals(1600, vt.height);
    }
}
