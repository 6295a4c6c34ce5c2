package utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

import app.util.Utils2;

/**
 * Value labels of the transactions pie: the amount in the farm's currency format without the
 * symbol, as the balance sheet rows show it, e.g. 1500f gives "1,500.00" for USD.
 */
public class ChartValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return Utils2.formatCurrencyNoSymbol((double) value);
    }
}
