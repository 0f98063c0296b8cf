// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the
// registry): the view-port type that app.chart.format's value formatters receive.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
