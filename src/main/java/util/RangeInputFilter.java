package util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Integer input filter: refuses an edit whose resulting number lies outside min..max and cannot
 * reach it by typing further digits. Empty text and a lone minus sign pass, so a value can be
 * typed digit by digit. max can be changed while the filter is in use.
 */
public class RangeInputFilter implements InputFilter {
    public int min;
    public int max;

    public RangeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || result.equals("-")) return null;
        try {
            long value = Long.parseLong(result);
            if ((value >= min && value <= max) || canReach(value)) return null;
        } catch (NumberFormatException ignored) {
        }
        // Keeps the text that the edit would have replaced.
        return dest.subSequence(dstart, dend);
    }

    private boolean canReach(long value) {
        long lo = Math.abs(value), hi = lo;
        long rangeMin = value < 0 ? -(long) max : min;
        long rangeMax = value < 0 ? -(long) min : max;
        while (lo <= rangeMax) {
            if (hi >= rangeMin) return true;
            lo *= 10;
            hi = hi * 10 + 9;
        }
        return false;
    }
}
