/*
 * Holds four fixed integer resource identifiers as public constants with no other behavior.
 */
package com.obmenia.barcodereader;

public final class ScanResIds {
  public static final int resId7f0c0026 = 2131492902;
  public static final int resId7f0c0033 = 2131492915;
  public static final int resId7f0c004f = 2131492943;
  public static final int resId7f0c010d = 2131493133;
}
