package app.chart.format;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * 数值格式化
 */
public interface ValueFormatter {
    /**
     * 格式化数据
     *
     * @param value            数值
     * @param entry            数据
     * @param dataSetIndex     数据序列
     * @param viewPortHandler  视图控制器
     * @return 格式化后字符串
     */
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
