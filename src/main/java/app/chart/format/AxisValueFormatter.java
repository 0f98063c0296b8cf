package app.chart.format;

import com.github.mikephil.charting.components.AxisBase;

/**
 * 坐标轴数值格式化
 */
public interface AxisValueFormatter {
    /**
     * 获取小数位数
     *
     * @return 小数位数
     */
    int getDecimalDigits();

    /**
     * 获取格式化坐标值
     *
     * @param value 坐标值
     * @param axis  坐标轴
     * @return 格式化坐标值
     */
    String getFormattedValue(float value, AxisBase axis);
}
