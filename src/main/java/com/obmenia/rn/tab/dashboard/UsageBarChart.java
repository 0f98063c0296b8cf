/*
 * Draws a bar chart whose bars are painted with one shared drawable instead of filled rectangles.
 * During init the chart installs its own renderer. For each data set, that renderer repeats the
 * library's buffer steps (phases, inversion, bar width, feeding values, mapping to pixels), then
 * draws each visible bar as a narrow drawable centered in the bar's slot.
 */
package com.obmenia.rn.tab.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obmenia.waiverforever.R;
import com.github.mikephil.charting.charts.BarChart;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import app.ui.AppContext;
import app.ui.DensityUtils;


public class UsageBarChart extends BarChart {

    public UsageBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        // Assigned after super.init() so that this renderer is the one left in place.
        mRenderer = new UsageBarRenderer(this, mAnimator, mViewPortHandler);
    }

    public static class UsageBarRenderer extends BarChartRenderer {
        /**
         * Loaded once per renderer and reused for every bar. setBounds runs before each draw, so
         * no bar keeps the bounds of the one before it.
         */
        private Drawable barDrawable = AppContext.getApplication().getResources().getDrawable(R.drawable.bg_usage_bar);

        public UsageBarRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        @Override
        protected void drawDataSet(Canvas canvas, IBarDataSet dataSet, int index) {

            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

            mBarBorderPaint.setColor(dataSet.getBarBorderColor());
            mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

            float phaseX = mAnimator.getPhaseX();
            float phaseY = mAnimator.getPhaseY();

            // One buffer per data set index. It must be fed before pointValuesToPixel, which turns
            // its value coordinates into screen pixels in place.
            BarBuffer buffer = mBarBuffers[index];
            buffer.setPhases(phaseX, phaseY);
            buffer.setDataSet(index);
            buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
            buffer.setBarWidth(mChart.getBarData().getBarWidth());
            buffer.feed(dataSet);

            trans.pointValuesToPixel(buffer.buffer);

            boolean isSingleColor = dataSet.getColors().size() == 1;

            if (isSingleColor) {
                mRenderPaint.setColor(dataSet.getColor());
            }

            // The buffer holds four floats per bar (left, top, right, bottom), so j steps by four
            // and j / 4 is the entry index.
            for (int j = 0; j < buffer.size(); j += 4) {
                // Bars whose right edge lies left of the viewport are skipped. Bars run left to
                // right, so the first bar whose left edge is past the viewport's right edge ends
                // the loop.
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                    continue;
                }

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
                    break;
                }

                if (!isSingleColor) {
                    mRenderPaint.setColor(dataSet.getColor(j / 4));
                }

                // Draw the bar drawable 16dp wide, centered horizontally within the bar
                int width = (int) (buffer.buffer[j + 2] - buffer.buffer[j]);
                int padding = DensityUtils.dpToPx(AppContext.getApplication(), 16.0F);
                // Example: a 100px slot, at a density where 16dp is 48px, loses (100 - 48) / 2 =
                // 26px on each side. Integer division drops odd pixels. A slot narrower than 16dp
                // makes the offset negative, so the drawable reaches past the slot.
                barDrawable.setBounds((int) buffer.buffer[j] + (width - padding) / 2, (int) buffer.buffer[j + 1], (int) buffer.buffer[j + 2] - (width - padding) / 2, (int) buffer.buffer[j + 3]);
                barDrawable.draw(canvas);
            }
        }
    }
}
