/*
 * Checks the layer rules that KommanderKsEditFragment.validateLayers applies per device type,
 * using a grid of four 1000 x 1000 cells and layers that each fill one cell.
 */
package com.jalrotro.kommander.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.model.KServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * The layer editor refuses layers that break the rules of the connected device (protocol.*).
 */
@RunWith(RobolectricTestRunner.class)
public class KommanderKsEditFragmentTest {

    private static KServer server(int type) {
        KServer server = new KServer();
        server.setIp("127.0.0.1");
        server.setType(type);
        server.setProductName("KS948");
        server.setServerName("KE0");
        return server;
    }

    /** A 2000 x 2000 screen of four cells holding the given layers. */
    private static KommanderKsEditFragment editor(int type, Layer... layers) {
        // No attribute set is needed, so null is passed; the device type is set before the
        // screens.
        KommanderKsEditFragment view = new KommanderKsEditFragment(RuntimeEnvironment.getApplication(), null);
        view.setDeviceType(server(type));
        GridConfig grid = new GridConfig();
        grid.colWidths = new int[]{1000, 1000};
        grid.rowHeights = new int[]{1000, 1000};
        grid.items.addAll(Arrays.asList(layers));
        view.setScreens(Collections.singletonList(grid));
        return view;
    }

    /**
     * Each layer is 1000 x 1000 in row 0 with an empty crop, so x alone decides which column it
     * sits in.
     */
    private static Layer layer(int x, int sourceId, int flag) {
        Layer layer = new Layer();
        layer.pos = new Bound(x, 0, 1000, 1000);
        layer.crop = new Bound(0, 0, 0, 0);
        layer.sourceId = sourceId;
        layer.flag = flag;
        return layer;
    }

    /**
     * All layers overlap at the origin; sameFlag gives every one of them flag 0, otherwise the
     * flags run 0..count-1.
     */
    private static Layer[] layers(int count, boolean sameFlag) {
        Layer[] layers = new Layer[count];
        for (int i = 0; i < count; i++) layers[i] = layer(0, 0, sameFlag ? 0 : i);
        return layers;
    }

    @Test
    public void everyDeviceKeepsLayersInsideTheScreen() {
        for (int type : new int[]{1, 2, 3, 4, 5, 6, 7, 10}) {
            // At x 1000 the layer ends on the 2000 edge and passes; at 1500 it reaches 2500 and
            // fails on every type.
            assertTrue("type " + type, editor(type, layer(1000, 0, 0)).validateLayers());
            assertFalse("type " + type, editor(type, layer(1500, 0, 0)).validateLayers());
        }
    }

    @Test
    public void splitProcessorsShowOneInputOfAPair() {
        for (int type : new int[]{1, 7}) {
            // Sources 2 and 3 together fail while 2 with 2 and 3 with 4 pass, which fits 2 and 3
            // being one pair and 3 and 4 not.
            assertFalse(editor(type, layer(0, 2, 0), layer(1000, 3, 1)).validateLayers());
            assertTrue(editor(type, layer(0, 2, 0), layer(1000, 2, 1)).validateLayers());
            assertTrue(editor(type, layer(0, 3, 0), layer(1000, 4, 1)).validateLayers());
        }
    }

    @Test
    public void ks9800KeepsThePictureLimitOfTheScreen() {
        // KSData holds the selected device statically, so the dimensions set here are put back to
        // null in finally to keep other tests unaffected.
        KSData.select(server(2));
        KSData.getCurrent().dimensions = new int[]{1};
        try {
            assertTrue(editor(2, layer(0, 0, 0)).validateLayers());
            assertFalse(editor(2, layer(0, 0, 0), layer(1000, 1, 1)).validateLayers());
        } finally {
            KSData.getCurrent().dimensions = null;
        }
    }

    @Test
    public void ks5000eAndSv16HoldEightWindowsInTheirOwnSlots() {
        for (int type : new int[]{5, 6}) {
            assertTrue(editor(type, layers(8, false)).validateLayers());
            assertFalse(editor(type, layers(9, false)).validateLayers());
        }
        // Type 6 also refuses two layers with the same flag; type 5 is not checked for that.
        assertFalse(editor(6, layers(2, true)).validateLayers());
    }
}
