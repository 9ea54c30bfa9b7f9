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
        String newVal = source.toString().replace("%", "");
        // Parses the current field text with the typed characters appended at the end. Returning
        // null keeps the input, and "" drops it.
        try {
            // Add the new string in
            int input = Integer.parseInt(dest.toString() + newVal.toString());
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
