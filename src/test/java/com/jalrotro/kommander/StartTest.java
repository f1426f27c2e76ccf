/*
 * Tests the first-run privacy agreement on WelcomeActivity. Accepting it stores agree_policy in
 * the default shared preferences and starts ConnectActivity, whose grid then holds one item.
 * Declining shows a confirm dialog, and its OK button brings the agreement back without starting
 * any screen. shownDialog drains the main looper before it looks for the dialog.
 */
package com.jalrotro.kommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.activity.ConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Dialog shownDialog() {
        // Running the queued tasks first lets a dialog shown through a post appear before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog was ever created, getLatestDialog gives null and this line fails with an
        // exception rather than an assertion message.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void acceptingTheAgreementOpensTheEmptyConnectScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog agreement = shownDialog();
        assertEquals(welcome.getString(R.string.privacy_text), message(agreement));

        agreement.findViewById(R.id.btn_ok).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(welcome).getBoolean("agree_policy", false));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());

        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = connect.findViewById(R.id.recycler_view);
        // With no saved servers the grid has only the view-type-0 item at position 0, the cell the
        // connect tests tap to add a server.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getAdapter().getItemViewType(0));
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void decliningTheAgreementAsksAgain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shownDialog().findViewById(R.id.btn_cancel).performClick();

        Dialog confirm = shownDialog();
        // The confirm text is policyViewTip formatted with the app name.
        assertEquals(welcome.getString(R.string.policyViewTip, welcome.getString(R.string.appName)), message(confirm));
        // OK on the confirm dialog leads back to the agreement, not on to the next screen.
        confirm.findViewById(R.id.btn_ok).performClick();

        assertEquals(welcome.getString(R.string.privacy_text), message(shownDialog()));
        // Null here shows that declining never started an activity.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
