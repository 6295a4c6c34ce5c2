package app.util;

import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Value labels of the pig report's stage and gender pies, after MPAndroidChart's PercentFormatter
 * built without a chart: with no chart to say whether percent values are on, a pie label is the
 * plain value, e.g. a slice of 3 boars reads "3".
 */
public class PercentValueFormatter extends ValueFormatter {

    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.#");

    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {
        return mFormat.format(value);
    }
}
