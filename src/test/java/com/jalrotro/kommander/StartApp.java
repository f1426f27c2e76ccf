/*
 * Each pass of start's loop drains the main looper and captures any dialog that is showing, then
 * taps its OK button. It then builds the activity the current screen started. The walk stops at
 * the first screen that starts nothing, or at a dialog with no visible OK button. write turns a
 * view tree into numbered PNG and text files, and collectTexts gathers the visible strings depth
 * first.
 */
package com.jalrotro.kommander;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README "Start"): runs the app on Robolectric as installed fresh. Robolectric
 * builds MyApp from the manifest; this starts the manifest's launcher activity, lets the app run
 * (accepting the privacy agreement when it is asked, as a user would on first start), follows every
 * screen the app opens, and writes what each shows: a PNG and the visible texts under
 * target/start/, the last screen also as target/start.png and target/start.txt.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class StartApp {
    private final File out = new File("target/start");
    /**
     * Counts captures, so output names run 1-, 2-, 3- in the order the screens were captured.
     */
    private int step;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        MyApp app = MyApp.getInstance();
        // This is null when the manifest has no launcher activity, and the getComponent call below
        // would then fail.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, so its first dialogs and
        // timers are posted before the loop idles.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        while (activity != null) {
            idle();
            // getLatestDialog can return a dialog that was already dismissed, hence the isShowing
            // check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                write(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                View agree = dialog.findViewById(R.id.btn_ok);
                // A dialog without a visible OK button ends the walk, and its capture stays as the
                // last output.
                if (agree == null || !agree.isShown()) break;
                agree.performClick();
                // Idling again lets the click's effects, such as starting the next activity, take
                // place before that activity is asked for.
                idle();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // A screen is captured only when it starts nothing further. A screen that moves on
                // without a dialog is built but never written.
                write(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void idle() {
        // This advances the paused main looper's clock by two seconds and runs every task due by
        // then, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void write(String name, View root) throws IOException {
        // For example, the first capture of a WelcomeActivity dialog gets the name
        // "1-WelcomeActivity-dialog".
        String base = ++step + "-" + name;
        // The root must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // Each capture also overwrites target/start.png, so that file always holds the most recent
        // screen.
        for (File file : new File[]{new File(out, base + ".png"), new File("target/start.png")}) {
            try (FileOutputStream o = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
        for (File file : new File[]{new File(out, base + ".txt"), new File("target/start.txt")}) {
            try (PrintWriter w = new PrintWriter(file, "UTF-8")) {
                w.println("screen " + base);
                texts.forEach(w::println);
            }
        }
        System.out.println("screen " + base + " -> target/start/" + base + ".png");
        texts.forEach(t -> System.out.println("  " + t));
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!view.isShown()) return;
        // TextViews with empty text are left out, so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
