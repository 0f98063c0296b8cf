package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands in for IndexFastScrollRecyclerView of AlphabetIndex-Fast-Scroll-RecyclerView
 * (in.myinnos:alphabetsindexfastscrollrecycler, served by no registry reached here): a
 * RecyclerView with an index bar along its right edge that lists the sections of an adapter that
 * is a SectionIndexer; touching a letter scrolls to that section. Only the members the app calls.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean strokeVisible = true;

    /**
     * XML attributes are not read in this stub, so the bar keeps these defaults until the setters
     * are called, while the library styles the bar from its attributes.
     */
    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xff000000);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexBarColor(int colorRes) {
        barPaint.setColor((barPaint.getColor() & 0xff000000) | (getResources().getColor(colorRes) & 0x00ffffff));
        invalidate();
    }

    public void setIndexBarTransparentValue(float value) {
        barPaint.setAlpha(Math.round(value * 255));
        invalidate();
    }

    public void setIndexBarStrokeVisibility(boolean visible) {
        strokeVisible = visible;
        invalidate();
    }

    public void setIndexBarTextColor(int colorRes) {
        textPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    private Object[] sections() {
        Adapter<?> adapter = getAdapter();
        return adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : new Object[0];
    }

    private float barWidth() {
        return textPaint.getTextSize() * 2;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) return;
        float left = getWidth() - barWidth();
        canvas.drawRect(left, 0, getWidth(), getHeight(), barPaint);
        if (strokeVisible) {
            canvas.drawLine(left, 0, left, getHeight(), textPaint);
        }
        float step = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), left + barWidth() / 2, step * i + (step + textPaint.getTextSize()) / 2, textPaint);
        }
    }

    /**
     * No preview of the touched letter is drawn here, which the library can show.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections.length > 0 && event.getX() >= getWidth() - barWidth()) {
            int section = Math.min(sections.length - 1, Math.max(0, (int) (event.getY() * sections.length / getHeight())));
            int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
            if (getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
