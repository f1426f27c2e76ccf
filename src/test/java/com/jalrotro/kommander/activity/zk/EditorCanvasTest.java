/*
 * Drives the editor canvas with synthetic touch events and checks each gesture's result twice: in
 * the server's records under screens.server and in the app's own model or property fields.
 * Gestures are given in project units and scaled to view pixels. setUp opens the editor and
 * derives the scale from the canvas size, so every event helper depends on setUp having run first.
 * The pinch test replaces the scale partway through, once the server's canvas width changes.
 * serverRect and near read the server's rectangles and compare them with a tolerance for pixel
 * rounding.
 */
package com.jalrotro.kommander.activity.zk;

import static com.jalrotro.kommander.activity.zk.MediaScreens.click;
import static com.jalrotro.kommander.activity.zk.MediaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.ConnectHarness;
import com.jalrotro.kommander.activity.MainActivity;
import com.jalrotro.kommander.model.PointRect;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The editor's canvas (KommanderEditFragment) and property panel (PropertyBinder) on a tablet,
 * against the media-server stand-in on 127.0.0.33. Canvas points are in project units (the
 * stand-in's canvas is 1920x1080 at 0,0; file f1 is 0,0 960x540, f2 960,0 960x540).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class EditorCanvasTest {
    MediaScreens screens;
    MainActivity activity;
    EditorKommanderFragment editor;
    KommanderEditFragment canvas;
    /**
     * View pixels per project unit, which event() multiplies into every coordinate; the smaller of
     * the two axis ratios, so the whole project fits the view on both axes.
     */
    float scale;

    @Before
    public void setUp() throws Exception {
        screens = new MediaScreens("127.0.0.33", 1);
        editor = screens.openEditor();
        activity = (MainActivity) editor.getActivity();
        canvas = editor.mKommanderEditFragment;
        // Example: a 960x600 view gives ratios 0.5 and 0.556, so the scale is 0.5 and project
        // point (480, 270) becomes pixel (240, 135).
        scale = Math.min(canvas.getWidth() / 1920f, canvas.getHeight() / 1080f);
    }

    @After
    public void tearDown() throws Exception {
        screens.close();
    }

    /**
     * Linear search of the server's programFiles array by the "id" field; returns that file's
     * dstRect object, or null when no file has the id.
     */
    JsonObject serverRect(String id) {
        for (int i = 0; i < screens.server.programFiles.size(); i++) {
            JsonObject f = screens.server.programFiles.get(i).getAsJsonObject();
            if (f.get("id").getAsString().equals(id)) return f.getAsJsonObject("dstRect");
        }
        return null;
    }

    /**
     * Builds a MotionEvent with one pointer per x,y pair; pointer i gets id i, and its coordinates
     * are scaled by the current scale. An odd trailing value is ignored because n is length / 2.
     * Meta and button state are 0, x and y precision are 1, and the device, edge flags, source and
     * flags are 0. Down time and event time are both now.
     */
    MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] * scale;
            coords[i].y = xy[2 * i + 1] * scale;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger drag from one canvas point to another; the canvas takes moves 200 ms after the down. */
    void drag(float x0, float y0, float x1, float y1) throws Exception {
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
        // 250 ms passes the 200 ms hold before the move, with a margin for timing jitter on the
        // test thread.
        Thread.sleep(250);
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x1, y1));
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y1));
    }

    /** Touch points land on whole screen pixels: a canvas value is right within 3 units. */
    static boolean near(float expected, float actual) {
        return Math.abs(expected - actual) <= 3;
    }

    ProgramFile select() throws Exception {
        // A down and up at the centre of f1, which spans 0,0 to 960,540. The wait is on the
        // server's selectFile, so the selection has gone out over the link before getSelect is
        // read.
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 480, 270));
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 480, 270));
        waitFor(() -> "f1".equals(screens.server.selectFile));
        return canvas.getSelect();
    }

    @Test
    public void movingResizingAndTurningTheSelectedFileReachTheServer() throws Exception {
        ProgramFile file = select();
        // Dragging from f1's centre by (100, 100) shifts its left-top from 0,0 to about 100,100.
        drag(480, 270, 580, 370);
        waitFor(() -> near(100, serverRect("f1").get("leftTop.x").getAsInt()));
        assertTrue(near(100, serverRect("f1").get("leftTop.y").getAsInt()));
        // The X field must hold exactly the string the server stored, so the panel follows the
        // move.
        assertEquals(serverRect("f1").get("leftTop.x").getAsString(), ((EditText) activity.findViewById(R.id.property_x)).getText().toString());

        // r is read after the move, so rb_x and rb_y are the shifted bottom-right corner where the
        // resize drag starts.
        PointRect r = file.getPosition();
        drag(r.rb_x, r.rb_y, 1160, 700); // bottom-right corner
        waitFor(() -> near(1160, serverRect("f1").get("rightBottom.x").getAsInt()));
        assertTrue(near(700, serverRect("f1").get("rightBottom.y").getAsInt()));

        // The centre is taken from r, which is the rectangle before the resize.
        float cx = (r.lt_x + r.rb_x) / 2, cy = (r.lt_y + r.rb_y) / 2;
        // 120 is in view pixels: dividing by scale gives project units, which event() turns back
        // into pixels. Ending level with the centre, to its right, is a quarter turn from straight
        // above, hence angle 90.
        drag(cx, cy - 120 / scale, cx + 300, cy); // the turn handle, to the right of the centre
        // Also waits until the server's leftTop.x equals the model's rounded lt_x after the turn,
        // so the turned rectangle was sent and not just the angle.
        waitFor(() -> Math.round(file.getPosition().getAngle()) == 90 && serverRect("f1").get("leftTop.x").getAsInt() == Math.round(file.getPosition().lt_x));
        assertEquals(Math.round(file.getPosition().rb_y), serverRect("f1").get("rightBottom.y").getAsInt());
    }

    @Test
    public void pinchingZoomsAndPanningMovesTheCanvasOnTheServer() throws Exception {
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 800, 500));
        // Two fingers 200 units apart (800 and 1000) spread to 400 apart (700 and 1100) around the
        // same centre x of 900. The pointer-index bits mark pointer 1 as the one going down or up.
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 800, 500, 1000, 500));
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 700, 500, 1100, 500));
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 700, 500));
        // Both the server's canvas width and the editor's projectInfo must reach 1745.
        waitFor(() -> screens.server.canvas.get("w").getAsInt() == 1745);
        waitFor(() -> editor.projectInfo.getCanvasPosition().getW() == 1745);
        // The project canvas is now 1745 wide and 1745 x 1080 / 1920 ≈ 982 high, keeping 16:9. The
        // scale is recomputed so that later project points map to the right pixels.
        scale = Math.min(canvas.getWidth() / 1745f, canvas.getHeight() / 982f);

        click(activity.findViewById(R.id.action_move));
        // With the move tool picked, a down at 800,500 and an up at 700,400 pans by 100 units on
        // each axis, expected as canvas x and y near 100.
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 800, 500));
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 700, 400));
        waitFor(() -> near(100, screens.server.canvas.get("x").getAsInt()));
        assertTrue(near(100, screens.server.canvas.get("y").getAsInt()));
        // The editor's own canvas position must then agree with the server's x.
        waitFor(() -> editor.projectInfo.getCanvasPosition().getX() == screens.server.canvas.get("x").getAsInt());
    }

    @Test
    public void propertyFieldsSendThePositionAndAClampedSizeIsShownAndSent() throws Exception {
        select();
        View property = activity.findViewById(R.id.btn_media_property); // shown once the preview reports its video size
        waitFor(property::isShown);
        ConnectHarness.touch(property, false);
        waitFor(() -> activity.findViewById(R.id.layout_propery).isShown());
        EditText x = activity.findViewById(R.id.property_x), w = activity.findViewById(R.id.property_w);
        // Setting the X field's text reaches the server as leftTop.x 200.
        x.setText("200");
        waitFor(() -> serverRect("f1").get("leftTop.x").getAsInt() == 200);

        // The width is entered as 5 and focus then moves to X. The expected width is clamped to
        // 20: the field shows 20, the model's width is 20, and rightTop.x is 200 + 20 = 220.
        w.requestFocus();
        w.setText("");
        w.append("5");
        x.requestFocus();
        waitFor(() -> serverRect("f1").get("rightTop.x").getAsInt() == 220);
        assertEquals("20", w.getText().toString());
        assertEquals(20, Math.round(canvas.getSelect().getPosition().getWidth()));
    }

    @Test
    public void layerButtonsReorderTheFilesOnTheServer() throws Exception {
        ProgramFile file = select();
        // move_bottom puts f1 at index 1 of the two-file list, and move_down then takes it to
        // index 0. Each step checks that the server's list order matches the model.
        click(activity.findViewById(R.id.propery_move_bottom));
        waitFor(() -> editor.projectInfo.getProgramFiles().indexOf(file) == 1);
        assertEquals("f1", screens.server.programFiles.get(1).getAsJsonObject().get("id").getAsString());
        click(activity.findViewById(R.id.propery_move_down));
        waitFor(() -> editor.projectInfo.getProgramFiles().indexOf(file) == 0);
        assertEquals("f1", screens.server.programFiles.get(0).getAsJsonObject().get("id").getAsString());
        assertTrue(activity.findViewById(R.id.propery_move_down).isEnabled());
    }
}
