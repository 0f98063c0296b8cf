// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the
// registry): the axis type that app.chart.format's axis value formatters receive.
package com.github.mikephil.charting.components;

public abstract class AxisBase {
}
