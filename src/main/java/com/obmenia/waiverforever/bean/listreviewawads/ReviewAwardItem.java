/*
 * One review or award entry with its title, text and link.
 */
package com.obmenia.waiverforever.bean.listreviewawads;

import androidx.annotation.Keep;

@Keep
public class ReviewAwardItem {
    public String text;
    public String link;
    public String title;
}
