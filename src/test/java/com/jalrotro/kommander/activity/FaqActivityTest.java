package com.jalrotro.kommander.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.jalrotro.MainKexActivity;

import devices.KexDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class FaqActivityTest {

    /**
     * Logs in to a KEX stand-in at ip as the connect screen does, opens its main screen and taps
     * the toolbar's help button; returns the screen that the app starts then.
     */
    static Activity openHelp(String ip) throws Exception {
        KexDevice device = new KexDevice(InetAddress.getByName(ip));
        device.start();
        try {
            ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class,
                    new Intent(MyApp.getInstance(), ConnectActivity.class).putExtra("ip", ip)).setup().get();
            Intent login = shadowOf(connect).getNextStartedActivityForResult().intent;
            LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            loginActivity.findViewById(R.id.btn_login).performClick();
            // This waits at most 100 rounds of 50 ms, about five seconds, idling the main looper
            // each round so posted work runs.
            for (int i = 0; i < 100 && !loginActivity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // RESULT_OK is passed back with the original login intent whatever result the login
            // screen set, and Connect then starts the KEX main screen.
            shadowOf(connect).receiveResult(login, Activity.RESULT_OK, null);
            Intent main = shadowOf(connect).getNextStartedActivity();
            MainKexActivity kex = Robolectric.buildActivity(MainKexActivity.class, main).setup().get();
            kex.findViewById(R.id.btn_faq).performClick();
            Intent help = shadowOf(kex).getNextStartedActivity();
            // The help target is built from whatever class the intent names, so this works
            // whichever activity the help button opens.
            return Robolectric.buildActivity(Class.forName(help.getComponent().getClassName())
                    .asSubclass(Activity.class), help).setup().get();
        } finally {
            device.close();
        }
    }

    @Test
    public void helpShowsTheFaqList() throws Exception {
        Activity help = openHelp("127.0.0.71");
        // Idling lets the list's adapter fill and its rows be laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = help.findViewById(R.id.recycler_view);
        // Four entries are expected, and the title of row 0 is read from its title_view.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("How do I add a device?",
                ((TextView) list.getChildAt(0).findViewById(R.id.title_view)).getText().toString());
    }
}
