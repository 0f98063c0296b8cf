package com.obmenia.barcodereader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obmenia.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Graphic that draws a box and the raw value around a detected Barcode within a {@link
 * GraphicOverlay}.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

  private int trackingId;

  /**
   * Written by setBarcode and read by draw, possibly on different threads.
   */
  private volatile Barcode barcode;
  private Paint boxPaint;
  private Paint textPaint;

  private static final int[] GRAPHIC_COLORS = {
      0xFF0000FF,
      0xFF00FFFF,
      0xFF00FF00
  };
  /**
   * Shared by all graphics and advanced before use, so the first graphic gets index 1, then 2,
   * then 0.
   */
  private static int colorIndex = 0;

  BarcodeGraphic(GraphicOverlay overlay) {
    super(overlay);

    colorIndex = (colorIndex + 1) % GRAPHIC_COLORS.length;
    int color = GRAPHIC_COLORS[colorIndex];

    boxPaint = new Paint();
    boxPaint.setColor(color);
    boxPaint.setStyle(Paint.Style.STROKE);
    float dp4 = 4;
    boxPaint.setStrokeWidth(dp4);
    textPaint = new Paint();
    textPaint.setColor(color);
    textPaint.setTextSize(36.0f);
  }

  public void setTrackingId(int id) {
    this.trackingId = id;
  }

  /**
   * Updates the barcode instance from the detection of the most recent frame and triggers a
   * redraw.
   */
  void setBarcode(Barcode barcode) {
    this.barcode = barcode;
    postUpdate();
  }

  /**
   * Returns the barcode associated with this graphic.
   */
  public Barcode getBarcode() {
    return barcode;
  }

  /**
   * Draws the barcode block annotations for position, size, and raw value on the supplied canvas.
   */
  @Override
  public void draw(Canvas canvas) {
    // Local copy so the null check and the drawing see the same instance.
    Barcode barcode = this.barcode;
    if (barcode == null) {
      return;
    }

    // Draws the bounding box around the BarcodeBlock.
    RectF rect = new RectF(barcode.getBoundingBox());
    // Horizontal and vertical edges use different overlay mappings; keep each edge on its own
    // axis.
    rect.left = translateX(rect.left);
    rect.top = scaleVertical(rect.top);
    rect.right = translateX(rect.right);
    rect.bottom = scaleVertical(rect.bottom);
    canvas.drawRect(rect, boxPaint);

    // Draws a label at the bottom of the barcode indicate the barcode value that was detected.
    canvas.drawText(barcode.rawValue, rect.left, rect.bottom, textPaint);
  }
}
