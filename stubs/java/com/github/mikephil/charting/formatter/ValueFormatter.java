// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.formatter;

/**
 * Turns an axis or entry value into the text drawn for it. Subclasses override
 * getFormattedValue; the default prints whole numbers without decimals and others with up to two.
 */
public class ValueFormatter {

    public ValueFormatter() {
    }

    /**
     * This trims to two decimals, unlike the library's base formatter, which returns
     * String.valueOf(value).
     */
    public String getFormattedValue(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        String text = String.format(java.util.Locale.US, "%.2f", value);
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }
}
