/*
 * Called by a MultiProcessor for each newly detected barcode, it builds a fresh BarcodeGraphic on
 * the shared overlay and wraps it in a BarcodeGraphicTracker that gets the same overlay and
 * context.
 */
package com.obmenia.barcodereader;

import android.content.Context;

import com.obmenia.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

  private GraphicOverlay<BarcodeGraphic> graphicOverlay;
  private Context context;

  public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay, Context context) {
    this.graphicOverlay = graphicOverlay;
    this.context = context;
  }

  @Override
  public Tracker<Barcode> create(Barcode barcode) {
    // Each new graphic advances BarcodeGraphic's static color index, so barcodes found one after
    // another cycle through its three colors.
    BarcodeGraphic graphic = new BarcodeGraphic(graphicOverlay);
    return new BarcodeGraphicTracker(graphicOverlay, graphic, context);
  }
}
