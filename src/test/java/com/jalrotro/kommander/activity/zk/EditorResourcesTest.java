/*
 * Runs the editor's media panel in a 960x600 dp landscape configuration, so the tablet layout with
 * its preset list and library tabs is used. Small helpers read list rows by adapter position,
 * build touch pairs on a parent at a child's centre, and fill DragEvents by reflection. Each test
 * changes something through the UI, then waits until both the editor's model and the server's
 * recorded JSON agree. Some tests alter the server's mediaLibs directly to create states the UI
 * cannot reach.
 */
package com.jalrotro.kommander.activity.zk;

import static com.jalrotro.kommander.activity.zk.MediaScreens.dialogMessage;
import static com.jalrotro.kommander.activity.zk.MediaScreens.shownDialog;
import static com.jalrotro.kommander.activity.zk.MediaScreens.click;
import static com.jalrotro.kommander.activity.zk.MediaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.MainActivity;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's media panel (MainResourceHelper) on a tablet, against the media-server stand-in on
 * 127.0.0.34: library tabs, preset list, preview, update, replace, drop, save as a new preset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class EditorResourcesTest {
    MediaScreens screens;
    MainActivity activity;
    EditorKommanderFragment editor;

    @Before
    public void setUp() throws Exception {
        screens = new MediaScreens("127.0.0.34", 1);
        editor = screens.openEditor();
        activity = (MainActivity) editor.getActivity();
    }

    @After
    public void tearDown() throws Exception {
        screens.close();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * throws for such a row.
     */
    View row(int position) {
        return editor.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns null instead of throwing while the row is not bound, so waitFor conditions can poll
     * it during a reload.
     */
    String name(int position) {
        RecyclerView.ViewHolder holder = editor.mRecyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * DOWN and UP share downTime t and are 10 ms apart, a short tap. x and y are in the view's own
     * coordinates.
     */
    static void tapAt(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tap(View child) {
        // getLeft and getTop are relative to the parent, so dispatching to the parent hits the
        // child's centre. For example, a child at left 200 with width 100 gets x = 250.
        tapAt((View) child.getParent(), child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
    }

    static DragEvent dragEvent(int action, float x, float y, ClipData clip) {
        // DragEvent has no public constructor, so its private fields are set directly.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mX", x);
        ReflectionHelpers.setField(event, "mY", y);
        ReflectionHelpers.setField(event, "mClipDescription", clip.getDescription());
        // Clip data is attached only to ACTION_DROP, as the platform hands data only to the drop.
        ReflectionHelpers.setField(event, "mClipData", action == DragEvent.ACTION_DROP ? clip : null);
        return event;
    }

    @Test
    public void aPresetsPlayButtonPreviewsItAndItsMenuUpdatesIt() throws Exception {
        assertEquals("Preset 2", name(1));
        // This row's delMedia view is the control that starts the preview.
        click(row(1).findViewById(R.id.delMedia));
        // The mark must move to row 1 and also leave row 0.
        waitFor(() -> row(1).findViewById(R.id.media_mark).getVisibility() == View.VISIBLE
                && row(0).findViewById(R.id.media_mark).getVisibility() != View.VISIBLE);
        assertEquals("p2", screens.server.outPutingPrePlanId);

        // media_menu on row 0 stores the current canvas into p1, which makes p1 the edited preset.
        click(row(0).findViewById(R.id.media_menu));
        waitFor(() -> "p1".equals(screens.server.editingPrePlanId));
    }

    @Test
    public void aPresetTheServerNoLongerHasShowsItsError() throws Exception {
        // Removes p2 from the server's second library while the app still lists it, so the server
        // answers with its error.
        screens.server.mediaLibs.get(1).getAsJsonObject().getAsJsonArray("data").remove(1);
        click(row(1).findViewById(R.id.delMedia));
        waitFor(() -> dialogMessage() != null);
        assertTrue(dialogMessage().contains("no such preplan p2"));
    }

    @Test
    public void aMediaReplacesTheSelectedWindowAndOneDroppedOnTheCanvasIsAdded() throws Exception {
        KommanderEditFragment canvas = editor.mKommanderEditFragment;
        EditorKommanderFragmentTest.tap(canvas, 480, 270);
        waitFor(() -> "f1".equals(screens.server.selectFile));

        tap(editor.mTagRecyclerView.getChildAt(1));
        // Child 1 of the tag list switches the library. The new list has 3 items, with photo.jpg
        // at position 1.
        waitFor(() -> editor.mRecyclerView.getAdapter().getItemCount() == 3 && "photo.jpg".equals(name(1)));
        click(row(1));
        // With f1 selected, a click on a media row swaps f1's media. The local project is checked
        // first, then the server copy.
        waitFor(() -> "m2".equals(editor.projectInfo.getProgramFileById("f1").getMedia().getId()));
        assertEquals("m2", screens.server.programFiles.get(0).getAsJsonObject().getAsJsonObject("media").get("id").getAsString());

        // The long click must report itself as handled. The drag that follows is fed to the canvas
        // by hand.
        assertTrue(row(0).performLongClick());
        // the system's drag of the row: started, then dropped on the canvas at 3/4 of its size
        ClipData clip = ClipData.newIntent("sourceData", new Intent().putExtra("id", "m1"));
        canvas.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, clip));
        canvas.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, canvas.getWidth() * 0.75f, canvas.getHeight() * 0.75f, clip));
        // Two files existed before, so a count of 3 means the drop added one file and replaced
        // none.
        waitFor(() -> editor.projectInfo.getProgramFiles().size() == 3);
        JsonElement added = screens.server.programFiles.get(2);
        assertEquals("m1", added.getAsJsonObject().getAsJsonObject("media").get("id").getAsString());
        // The new file is the third server entry, and its leftTop.x for this drop point is 960.
        assertEquals(960, added.getAsJsonObject().getAsJsonObject("dstRect").get("leftTop.x").getAsInt());
    }

    @Test
    public void saveAsANewPresetAddsItOnTheServerAndToTheList() throws Exception {
        click(activity.findViewById(R.id.btn_action_save));
        ((EditText) shownDialog().findViewById(R.id.editText)).setText(" Evening ");
        click(shownDialog().findViewById(R.id.ok));
        // The new preset shows at position 2, after the two existing ones.
        waitFor(() -> editor.mRecyclerView.getAdapter().getItemCount() == 4 && "Evening".equals(name(2)));
        assertEquals("Evening", screens.server.mediaLibs.get(1).getAsJsonObject().getAsJsonArray("data").get(2)
                .getAsJsonObject().get("name").getAsString());
        // The name dialog closes once the save succeeds.
        assertTrue(shownDialog() == null);
    }
}
