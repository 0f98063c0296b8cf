/*
 * Formats chart axis values with thousands grouping and a fixed count of decimal places set once
 * at construction; the axis argument is ignored.
 */
package app.chart.format;

import java.text.DecimalFormat;

import com.github.mikephil.charting.components.AxisBase;

/**
 * 数值格式化
 */
public class DecimalAxisValueFormatter implements AxisValueFormatter {
    /**
     * 数值格式化
     */
    protected DecimalFormat format;

    /**
     * 小数位数
     */
    protected int digits;

    public DecimalAxisValueFormatter(int digits) {
        this.digits = digits;

        StringBuffer pattern = new StringBuffer();
        for (
                int i = 0;
                i < digits;
                i++
        ) {
            if (i == 0) {
                pattern.append(".");
            }
            pattern.append("0");
        }

        // With digits 2 the pattern is ###,###,###,##0.00, so 1234.5 prints as 1,234.50; digits of
        // 0 or less add no decimal point and values print as whole numbers.
        this.format = new DecimalFormat("###,###,###,##0" + pattern.toString());
    }

    @Override
    public int getDecimalDigits() {
        return this.digits;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return this.format.format(value);
    }
}
