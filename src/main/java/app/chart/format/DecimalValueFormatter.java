/*
 * Formats chart data values with thousands grouping and a fixed count of decimal places; only the
 * value is used, and the entry, data set index and viewport handler are ignored.
 */
package app.chart.format;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * 数值格式化
 */
public class DecimalValueFormatter implements ValueFormatter {
    protected DecimalFormat format;
    protected int digits;

    public DecimalValueFormatter(int decimalDigits) {
        setDigits(decimalDigits);
    }

    /**
     * Replaces both digits and the DecimalFormat, so later calls use the new precision; digits of
     * 0 or less give no fractional part.
     */
    public void setDigits(int digits) {
        this.digits = digits;

        StringBuffer pattern = new StringBuffer();
        for (int i = 0; i < digits; i++) {
            if (i == 0) {
                pattern.append(".");
            }
            pattern.append("0");
        }

        this.format = new DecimalFormat("###,###,###,##0" + pattern.toString());
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return this.format.format(value);
    }
}
