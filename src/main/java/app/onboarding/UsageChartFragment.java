/*
 * Draws a bar chart of daily usage counts for the last seven days from a UsageStats value. Stats
 * can arrive before the view exists; showUsage stores them and onViewCreated replays them once the
 * chart is found. Each day gets a bar keyed by a fixed-format date, counts from the stats are
 * added onto matching days, and the y-axis is rounded up to a multiple of ten. The chart stays
 * hidden until non-null stats are shown.
 */
package app.onboarding;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import app.ui.LocaleManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import base.BaseFragment;

import app.account.UsageStats;

import crash.CrashLogger;

public class UsageChartFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_usage_chart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chart = view.findViewById(R.id.chart);
        chart.setVisibility(View.GONE);
        // Replays stats passed in before the view existed; null leaves the chart hidden.
        showUsage(usage);
    }

    private BarChart chart;
    private UsageStats usage;

    /**
     * Stores the stats first so a later onViewCreated can draw them when the chart does not exist
     * yet.
     */
    public void showUsage(UsageStats stats) {
        this.usage = stats;
        if (chart != null && stats != null) {
            chart.setVisibility(View.VISIBLE);
            // One bar per day for the last seven days, keyed by date.
            Map<String, BarEntry> entries = new LinkedHashMap<>();
            // Starting at 10 keeps the axis top at 10 or more even when every count is smaller.
            float max = 10;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            long current = new Date().getTime();
            for (int i = 0; i < 7; i++) {
                // Steps back in 24-hour multiples from now: i = 0 is six days ago, i = 6 is today.
                long l = current - (6 - i) * 1000l * 60 * 60 * 24;
                String day = sdf.format(l);
                // The label uses the app locale, while the map key uses a fixed English pattern so
                // it can match formatDay.
                String formattedDay = new SimpleDateFormat("E", LocaleManager.instance.getLocale()).format(l);
                entries.put(day, new BarEntry(i, 0, formattedDay));
            }
            if (stats.last7DaysUsage != null)
                for (UsageStats.DailyUsage usage : stats.last7DaysUsage) {
                    // Days outside the window or with a different key format are skipped; repeated
                    // days add together.
                    BarEntry entry = entries.get(usage.formatDay());
                    if (entry == null) {
                        continue;
                    }
                    entry.setY(entry.getY() + usage.count);
                }
            // LinkedHashMap order keeps the bars in x-index order 0–6.
            List<BarEntry> entries1 = new ArrayList<>();
            for (Map.Entry<String, BarEntry> item : entries.entrySet()) {
                entries1.add(item.getValue());
                if (item.getValue().getY() > max) {
                    max = item.getValue().getY();
                }
            }
            // Rounds up to the next ten: max 23 gives 30, max 10 stays 10.
            float yAxisMax = (float) (Math.ceil(max / 10f) * 10);
            BarDataSet dataSet = new BarDataSet(entries1, null);
            dataSet.setDrawValues(false);
            dataSet.setColor(0xffaaaaaa);
            dataSet.setValueTextColor(Color.WHITE);

            chart.setData(new BarData(dataSet));
            chart.setDrawValueAboveBar(false);
            chart.getDescription().setEnabled(false);
            chart.getAxisRight().setEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.getAxisLeft().setAxisMinimum(0);
            chart.getAxisLeft().setDrawZeroLine(false);
            chart.getAxisLeft().setYOffset(0);
            chart.getAxisLeft().setGridColor(0x33ffffff);
            chart.getAxisLeft().setTextColor(Color.WHITE);
            chart.getAxisLeft().setTextSize(12f);
            chart.getAxisLeft().setDrawAxisLine(false);
            // Granularity 1 keeps the y labels on whole counts.
            chart.getAxisLeft().setGranularity(1);
            chart.getAxisLeft().setAxisMaximum(yAxisMax);
            chart.getXAxis().setDrawLabels(true);
            chart.getXAxis().setDrawGridLines(false);
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setTextColor(Color.WHITE);
            chart.getXAxis().setTextSize(14);
            // One x label per bar.
            chart.getXAxis().setLabelCount(entries1.size());
            chart.getXAxis().setYOffset(0f);
            chart.getXAxis().setDrawAxisLine(false);
            // X-axis labels are the day names stored on each entry.
            chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    try {
                        // The axis value is cast to a bar index; an out-of-range index is reported
                        // and gives a blank label.
                        return entries1.get((int) value).getData().toString();
                    } catch (Exception e) {
                        CrashLogger.report(e);
                    }
                    return "";
                }

                @Override
                public int getDecimalDigits() {
                    return 0;
                }
            });
            // Scaling and touch are off so the chart stays fixed.
            chart.setScaleEnabled(false);
            chart.setTouchEnabled(false);
            chart.invalidate();
        }
    }
}
