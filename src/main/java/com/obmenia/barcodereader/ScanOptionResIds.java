/*
 * Holds two fixed integer resource identifiers as public constants.
 */
package com.obmenia.barcodereader;

public final class ScanOptionResIds {
  public static final int resId7f08013e = 2131231038;
  public static final int resId7f08013f = 2131231039;
}
