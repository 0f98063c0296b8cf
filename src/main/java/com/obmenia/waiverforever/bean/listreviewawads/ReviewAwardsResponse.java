/*
 * Subclasses ArrayList so Gson can fill it straight from a top-level JSON array.
 */
package com.obmenia.waiverforever.bean.listreviewawads;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class ReviewAwardsResponse extends ArrayList<ReviewAwardItem> {
}
