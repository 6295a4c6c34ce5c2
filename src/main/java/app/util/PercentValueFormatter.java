package app.util;

import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Value labels of the pig report's stage and gender pies, after MPAndroidChart's PercentFormatter
 * built without a chart: a formatted value carries a percent sign ("25 %", "33.3 %"), while a pie
 * label, with no chart to say whether percent values are on, is the plain value, e.g. a slice of
 * 3 boars reads "3".
 */
public class PercentValueFormatter extends ValueFormatter {

    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.#");

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }

    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {
        return mFormat.format(value);
    }
}
