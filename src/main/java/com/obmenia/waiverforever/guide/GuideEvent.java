/*
 * Plain holder for one event name, kept intact by the Keep annotation.
 */
package com.obmenia.waiverforever.guide;

import androidx.annotation.Keep;

@Keep
public class GuideEvent {

    public String name;

}
