/*
 * A character span that paints text with a vertical two-color linear gradient, plus a helper that
 * wraps a whole string in it. Each time the text is drawn, updateDrawState puts a new shader on
 * the paint, built from the two colors given to the constructor.
 */
package app.result;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class GradientTextSpan extends CharacterStyle implements UpdateAppearance {
   private int startColor;
   private int endColor;

   public GradientTextSpan(int start, int end) {
      this.startColor = start;
      this.endColor = end;
   }

   public static CharSequence applyGradient(String text, int start, int end) {
      // Null or empty text is returned unchanged, with no span.
      if (text != null && text.length() != 0) {
         SpannableStringBuilder ssb = new SpannableStringBuilder(text);
         ssb.setSpan(new GradientTextSpan(start, end), 0, text.length(), 33);
         return ssb;
      } else {
         return text;
      }
   }

   public void updateDrawState(TextPaint tp) {
      // The gradient runs from y 0 down to the font's line height (descent minus ascent), with
      // startColor at the top; REPEAT starts it over beyond that height.
      tp.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, tp.descent() - tp.ascent(), this.startColor, this.endColor, Shader.TileMode.REPEAT));
   }
}
