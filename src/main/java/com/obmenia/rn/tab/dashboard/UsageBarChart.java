package com.obmenia.rn.tab.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obmenia.waiverforever.R;
import com.github.mikephil.charting.charts.BarChart;

import f5.b_2;

import app.ui.AppContext;
import app.ui.DensityUtils;

import h5.g_2;
import h5.i_2;
import h5.j_2;

/**
 * Bar chart whose bars are drawn with the bg_usage_bar drawable instead of a plain fill.
 */
public class UsageBarChart extends BarChart {

    public UsageBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void n() {
        super.n();
        // Assigned after super.n() so that this renderer is the one left in place.
        w = new UsageBarRenderer(this, z, y);
    }

    public static class UsageBarRenderer extends b_2 {
        /**
         * Loaded once per renderer and reused for every bar. Its bounds are reset before each
         * draw.
         */
        private Drawable barDrawable = AppContext.getApplication().getResources().getDrawable(R.drawable.bg_usage_bar);

        public UsageBarRenderer(c5.a_2 chart, w4.a_2 animator, j_2 viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        @Override
        protected void k(Canvas canvas, d5.a_2 dataSet, int index) {

            g_2 trans = h.a(dataSet.B0());

            l.setColor(dataSet.s());
            l.setStrokeWidth(i_2.e(dataSet.z()));

            float phaseX = b.a();
            float phaseY = b.b();

            x4.b_2 buffer = j[index];
            buffer.b(phaseX, phaseY);
            buffer.g(index);
            buffer.h(h.e(dataSet.B0()));
            buffer.f(h.getBarData().t());
            buffer.e(dataSet);

            trans.k(buffer.b);

            // With one colour, the paint is set once outside the loop. Otherwise it is set per bar
            // from index j / 4.
            boolean isSingleColor = dataSet.j0().size() == 1;

            if (isSingleColor) {
                c.setColor(dataSet.a());
            }

            // The buffer holds four floats per bar: left, top, right and bottom.
            for (int j = 0; j < buffer.c(); j += 4) {
                if (!a_5.z(buffer.b[j + 2])) {
                    // Bars failing the first check are skipped. The first bar failing the second
                    // check ends the loop, so no later bar is drawn.
                    continue;
                }

                if (!a_5.A(buffer.b[j])) {
                    break;
                }

                if (!isSingleColor) {
                    c.setColor(dataSet.S(j / 4));
                }

                // Draw the bar drawable 16dp wide, centered horizontally within the bar
                int width = (int) (buffer.b[j + 2] - buffer.b[j]);
                int padding = DensityUtils.dpToPx(AppContext.getApplication(), 16.0F);
                // Insets each side by half the spare width. Example: a 40px bar with 16dp = 32px
                // gives 4px per side. Bars narrower than 16dp get bounds wider than the bar.
                barDrawable.setBounds((int) buffer.b[j] + (width - padding) / 2, (int) buffer.b[j + 1], (int) buffer.b[j + 2] - (width - padding) / 2, (int) buffer.b[j + 3]);
                barDrawable.draw(canvas);
            }
        }
    }
}
