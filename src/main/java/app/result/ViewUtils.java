/*
 * Helpers for views and popups. They provide a one-second click guard built on the view's own
 * Handler queue, measure a view's unconstrained size, build a focusable popup, and swap one
 * compound drawable of a TextView. They also show popups centered above or below an anchor, or at
 * an offset kept inside it. The show methods measure the popup content first, then turn that size
 * into offsets for PopupWindow.showAsDropDown, whose origin is the anchor's bottom-left corner.
 */
package app.result;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public abstract class ViewUtils
{
   public static boolean debounceClick(View v) {
      if(v ==  null){
          return false;
      }else{
          Handler handler = v.getHandler();
          // The view's hash code serves as the message's what value and marks this view in the
          // queue. While the delayed message is pending (1000 ms), further calls return false.
          int hashCode = v.hashCode();
          if(handler.hasMessages(hashCode))
          {
              return false;
          }
          handler.sendEmptyMessageDelayed(hashCode , 1000);
          return true;
      }
   }

   public static int[] measureView(View view) {
      // UNSPECIFIED lets the view report the size it wants with no parent limit; the 0 size is
      // ignored in that mode.
      int spec = View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED);
      view.measure(spec, spec);
      return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
   }

   public static PopupWindow createPopup(View view) {
      PopupWindow popupWindow = new PopupWindow(view, -2, -2);
      popupWindow.setBackgroundDrawable(new ColorDrawable(0));
      popupWindow.setOutsideTouchable(false);
      popupWindow.setFocusable(true);
      return popupWindow;
   }

   public static void setCompoundDrawable(TextView textView, int index, int resId) {
      Drawable[] drawables = textView.getCompoundDrawables();
      // The index follows the order of getCompoundDrawables (0 left, 1 top, 2 right, 3 bottom).
      // The other three slots keep their current drawables.
      drawables[index] = textView.getContext().getDrawable(resId);
      // setCompoundDrawables draws each drawable with its existing bounds. Without this call the
      // new drawable would have empty bounds.
      drawables[index].setBounds(0, 0, drawables[index].getIntrinsicWidth(), drawables[index].getIntrinsicHeight());
      textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
   }

   public static void showBelow(PopupWindow popupWindow, View anchor) {
      showAnchored(popupWindow, anchor, false);
   }

   public static void showAtOffset(PopupWindow popupWindow, View anchor, int xOff, int yOff) {
      int[] size = measureView(popupWindow.getContentView());
      int pad = DisplayUtils.dpToPx(10);
      // This keeps the popup at least 10 dp inside the anchor's right and bottom edges. Take a
      // 300x200 anchor, a 30 px pad and a 100x80 popup: xOff 250 would end at 350, past 270, so it
      // becomes 170. yOff 150 ends at 230, past 170, so the popup flips up to 70. If flipping goes
      // below 0, yOff is pinned to height - pad - popup height.
      if (size[0] + xOff > anchor.getWidth() - pad) {
         xOff = anchor.getWidth() - size[0] - pad;
      }

      if (size[1] + yOff > anchor.getHeight() - pad) {
         yOff -= size[1];
         if (yOff < 0) {
            yOff = anchor.getHeight() - pad - size[1];
         }
      }

      // Subtracting the anchor height moves the origin from the anchor's bottom to its top, so
      // xOff and yOff count from the anchor's top-left corner.
      popupWindow.showAsDropDown(anchor, xOff, yOff - anchor.getHeight(), Gravity.TOP | Gravity.LEFT);
   }

   public static void showAnchored(PopupWindow popupWindow, View anchor, boolean aboveAnchor) {
      int[] size = measureView(popupWindow.getContentView());
      // Below the anchor, the popup sits 3 px under its bottom. Above, the offset moves up by the
      // anchor and popup heights plus 3, leaving a 3 px gap over the anchor's top.
      int yOff = aboveAnchor ? -(anchor.getMeasuredHeight() + size[1]) - 3 : 3;
      // This centers the popup horizontally: a 200 px popup on a 100 px anchor gets xOff -100 + 50
      // = -50.
      popupWindow.showAsDropDown(anchor, -size[0] / 2 + anchor.getMeasuredWidth() / 2, yOff);
   }
}
