// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the
// registry): the chart's legend component.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
