/*
 * Draws a set of graphics over a camera preview and converts preview-frame coordinates into this
 * view's coordinates. Callers first give the preview size and camera facing through setCameraInfo,
 * then add or remove graphics from any thread, and each change posts a redraw. onDraw works out
 * the width and height scale factors as canvas size divided by preview size, then asks every
 * graphic to draw itself. Graphic subclasses read those factors through scaleX, scaleY and
 * translateX, so they get the values set by the most recent draw. One lock guards the graphics set
 * and the camera fields, and drawing happens while the lock is held.
 */
package com.obmenia.barcodereader.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A view which renders a series of custom graphics, scaled from preview coordinates to the
 * coordinate system of the GraphicOverlay view.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    /**
     * Guards graphics, previewWidth, previewHeight and facing; onDraw also writes the scale
     * factors under it, but the getters and Graphic helpers read them without it.
     */
    private final Object lock = new Object();
    // 预览的宽度
    private int previewWidth;
    /**
     * Starts at 1.0, so until a draw with a known preview size happens, coordinates pass through
     * unscaled.
     */
    private float widthScaleFactor = 1.0f;
    // 预览的高度
    private int previewHeight;
    private float heightScaleFactor = 1.0f;
    // 摄像头朝向，1 表示前置摄像头
    private int facing = 0;
    // 检测到的条形码
    private Set<T> graphics = new HashSet<>();

    /**
     * 表示条形码的基类，应该被子类化以指定条形码方面以方便地实现覆盖逻辑。 子类必须实现draw(Canvas)方法以在叠加层容器中执行实际的图形渲染。
     */
    public static abstract class Graphic {
        private GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

    /**
     * 按水平缩放系数调整给定的 x 值
     */
        public float scaleX(float horizontal) {
            // Multiplies by the factor from the last onDraw, e.g. preview width 720 on a 1080-wide
            // canvas gives 1.5, so x=100 becomes 150.
            return horizontal * overlay.widthScaleFactor;
        }

        /**
         * 按垂直缩放系数调整给定的 y 值
         */
        public float scaleY(float vertical) {
            return vertical * overlay.heightScaleFactor;
        }

        /**
         * 按垂直缩放系数调整给定的垂直值
         */
        public float scaleVertical(float vertical) {
            return scaleY(vertical);
        }

        /**
         * 调整给定的水平值，以考虑缩放和镜像
         */
        public float translateX(float x) {
            // With facing 1 the x axis is mirrored about the view width: on a 1080-wide view with
            // factor 1.5, x=100 maps to 1080 - 150 = 930.
            if (overlay.facing == 1) {
                return overlay.getWidth() - scaleX(x);
            } else {
                return scaleX(x);
            }
        }

        /**
         * 使相关的覆盖层无效（强制其重绘）
         */
        public void postUpdate() {
            overlay.postInvalidate();
        }
    }

    /**
     * 构造一个新的图形覆盖层视图。
     */
    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 从叠加层中删除所有图形。
     */
    public void clearGraphics() {
        synchronized (lock) {
            graphics.clear();
        }
        // Invalidation is posted outside the lock and through postInvalidate, so these mutators
        // can be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * 从叠加层中移除一个图形。此覆盖层将处于失效状态。
     */
    public void removeGraphic(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * 向叠加层添加一个图形。此覆盖层将处于失效状态。
     */
    public void addGraphic(T graphic) {
        synchronized (lock) {
            // 将图形添加到列表中
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Returns a list of the currently displayed graphics.
     */
    public List<T> getGraphics() {
        synchronized (lock) {
            // Returns a copy so callers can iterate without holding the lock; the order follows
            // HashSet iteration, not insertion.
            return new Vector<>(graphics);
        }
    }

    /**
     * 返回图形预览的水平缩放系数。
     */
    public float getWidthScaleFactor() {
        return widthScaleFactor;
    }

    /**
     * 返回图形预览的垂直缩放系数。
     */
    public float getHeightScaleFactor() {
        return heightScaleFactor;
    }

    /**
     * 设置摄像头属性，以辅助坐标转换。
     *
     * @param previewWidth  预览帧的宽度
     * @param previewHeight 预览帧的高度
     * @param facing        摄像头面对的方向。 如果它面对前面，则翻转overlay的x轴以正确
     *                      绘制预览。
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // 设置缩放因子
            if ((previewWidth != 0) && (previewHeight != 0)) {
                widthScaleFactor = (float) canvas.getWidth() / (float) previewWidth;
                heightScaleFactor = (float) canvas.getHeight() / (float) previewHeight;
            }
            // Drawing inside the lock means add, remove or clear calls from other threads wait
            // until this frame's graphics are drawn.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
