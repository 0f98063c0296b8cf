// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the
// registry): a bar chart view: the left axis's labels and grid lines, the x axis's labels, and the
// bars, which its renderer draws into the content rectangle inside the labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View implements BarDataProvider {
    protected BarData mData;
    protected BarChartRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected Transformer mLeftAxisTransformer;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Description mDescription;
    protected Legend mLegend;
    protected boolean mDrawValueAboveBar = true;
    protected boolean mScaleEnabled = true;
    protected boolean mTouchEnabled = true;
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mDescription = new Description();
        mLegend = new Legend();
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setData(BarData data) {
        mData = data;
        mRenderer.initBuffers();
        invalidate();
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return mLeftAxisTransformer;
    }

    @Override
    public boolean isInverted(YAxis.AxisDependency axis) {
        // This is always false here, whereas the library returns whether that axis was set to be
        // inverted.
        return false;
    }

    /**
     * This flag is only stored: the stub never draws value labels on bars. Likewise
     * setScaleEnabled and setTouchEnabled have no effect, since no touch is handled, unlike the
     * library's charts.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * The description and legend are kept but never drawn here, unlike the library; the right axis
     * is never drawn either.
     */
    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data the stub draws nothing, where the library draws its no-data text.
        if (mData == null) return;
        // The x range is always widened by half a bar on each side, which the library does only
        // when fit-bars is turned on.
        float halfBar = mData.getBarWidth() / 2f;
        float xMin = mData.getXMin() - halfBar;
        float xMax = mData.getXMax() + halfBar;
        mAxisLeft.calculate(0f, mData.getYMax());

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        boolean yLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        float interval = mAxisLeft.getLabelInterval();
        float firstY = (float) Math.ceil(mAxisLeft.mAxisMinimum / interval) * interval;
        if (yLabels) {
            mLabelPaint.setTextSize(mAxisLeft.getTextSize());
            float widest = 0f;
            for (float v = firstY; v <= mAxisLeft.mAxisMaximum; v += interval) {
                widest = Math.max(widest, mLabelPaint.measureText(mAxisLeft.getFormattedLabel(v)));
            }
            left += widest + mAxisLeft.getXOffset();
            top += mLabelPaint.getTextSize() / 2f;
        }
        if (xLabels) {
            mLabelPaint.setTextSize(mXAxis.getTextSize());
            float height = mLabelPaint.getTextSize() + mXAxis.getYOffset();
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= height;
            else top += height;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        mLeftAxisTransformer.prepareMatrixValuePx(xMin, xMax - xMin, mAxisLeft.mAxisMinimum,
                mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum);
        RectF content = mViewPortHandler.getContentRect();

        if (mAxisLeft.isEnabled()) {
            mLabelPaint.setTextSize(mAxisLeft.getTextSize());
            mLabelPaint.setColor(mAxisLeft.getTextColor());
            mLabelPaint.setTextAlign(Paint.Align.RIGHT);
            mLinePaint.setColor(mAxisLeft.getGridColor());
            for (float v = firstY; v <= mAxisLeft.mAxisMaximum; v += interval) {
                float[] pt = {xMin, v};
                mLeftAxisTransformer.pointValuesToPixel(pt);
                if (mAxisLeft.isDrawGridLinesEnabled()) canvas.drawLine(content.left, pt[1], content.right, pt[1], mLinePaint);
                if (yLabels) {
                    canvas.drawText(mAxisLeft.getFormattedLabel(v), content.left - mAxisLeft.getXOffset(),
                            pt[1] + mLabelPaint.getTextSize() / 3f, mLabelPaint);
                }
            }
            if (mAxisLeft.isDrawAxisLineEnabled()) canvas.drawLine(content.left, content.top, content.left, content.bottom, mLinePaint);
        }

        if (mXAxis.isEnabled()) {
            mLabelPaint.setTextSize(mXAxis.getTextSize());
            mLabelPaint.setColor(mXAxis.getTextColor());
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            mLinePaint.setColor(mXAxis.getGridColor());
            boolean atBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float lineY = atBottom ? content.bottom : content.top;
            float labelY = atBottom ? content.bottom + mXAxis.getYOffset() + mLabelPaint.getTextSize()
                    : content.top - mXAxis.getYOffset();
            int drawn = 0;
            for (float x = (float) Math.ceil(mData.getXMin()); x <= mData.getXMax() && drawn < mXAxis.getLabelCount(); x++, drawn++) {
                float[] pt = {x, 0f};
                mLeftAxisTransformer.pointValuesToPixel(pt);
                if (mXAxis.isDrawGridLinesEnabled()) canvas.drawLine(pt[0], content.top, pt[0], content.bottom, mLinePaint);
                if (xLabels) canvas.drawText(mXAxis.getFormattedLabel(x), pt[0], labelY, mLabelPaint);
            }
            if (mXAxis.isDrawAxisLineEnabled()) canvas.drawLine(content.left, lineY, content.right, lineY, mLinePaint);
        }

        mRenderer.drawData(canvas);
    }
}
