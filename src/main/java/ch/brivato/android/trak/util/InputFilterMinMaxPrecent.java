package ch.brivato.android.trak.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts a keystroke only if the resulting number lies between min and max; typed percent signs
 * are ignored.
 */
public class InputFilterMinMaxPrecent implements InputFilter {

    private int min, max;

    public InputFilterMinMaxPrecent(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMaxPrecent(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Strip percent signs from the typed text
        String newVal = source.subSequence(start, end).toString().replace("%", "");
        // Parses the field text as it would be with the typed characters replacing dstart..dend.
        // Returning null keeps the input, and "" drops it.
        try {
            // Add the new string in
            String destStr = dest.toString();
            int input = Integer.parseInt(destStr.substring(0, dstart) + newVal + destStr.substring(dend));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }

    /**
     * The bounds may be given in either order, and both ends are inclusive.
     */
    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
