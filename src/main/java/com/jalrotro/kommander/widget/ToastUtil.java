/*
 * Static helpers that show a toast with a custom layout and an optional icon, built against the
 * application context. All overloads end in showToast, which shares lastMessage and lastShownTime
 * to suppress repeats.
 */
package com.jalrotro.kommander.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;

public abstract class ToastUtil {

    public static void showRes(int res) {
        showResWithIcon(res, Toast.LENGTH_SHORT, 0);
    }

    public static void showResWithIcon(int res, int duration, int resId) {
        showResFull(res, duration, resId, Gravity.BOTTOM);
    }

    public static void showResFull(int res, int duration, int resId, int gravity) {
        showToast(MyApp.getInstance().getString(res), duration, resId, gravity);
    }

    public static void showText(String text) {
        showToast(text, Toast.LENGTH_SHORT, 0, Gravity.BOTTOM);
    }

    private static String lastMessage = "";
    private static long lastShownTime;

    // the same text is not shown again within two seconds
    public static void showToast(String text, int duration, int resId, int gravity) {
        if (text == null || text.equalsIgnoreCase("")) return;

        long current = System.currentTimeMillis();
        if (text.equalsIgnoreCase(lastMessage) && Math.abs(current - lastShownTime) <= 2000)
            return;

        View view = LayoutInflater.from(MyApp.getInstance()).inflate(2131493052, null);
        TextView tv = (TextView) view.findViewById(R.id.message);
        tv.setText(text);
        // resId 0 means no icon; the icon view is shown only when one is given.
        if (resId != 0) {
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(resId);
            ((ImageView) view.findViewById(R.id.icon)).setVisibility(View.VISIBLE);
        }

        Toast toast = new Toast(MyApp.getInstance());
        toast.setView(view);

        // Centred toasts use zero offset, while other gravities keep the toast's default vertical
        // offset.
        if (gravity == Gravity.CENTER) {
            toast.setGravity(gravity, 0, 0);
        } else {
            toast.setGravity(gravity, 0, toast.getYOffset());
        }

        toast.setDuration(duration);
        toast.show();

        // Recorded only after a toast is actually shown, so dropped messages do not reset the
        // window.
        lastMessage = text;
        lastShownTime = System.currentTimeMillis();
    }

}
