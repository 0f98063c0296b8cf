// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the
// registry): the data entry type that app.chart.format's value formatters receive.
package com.github.mikephil.charting.data;

public class Entry {
}
