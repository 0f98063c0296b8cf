/*
 * Plain data holder for a splash page's waiver templates, HTML and image URL.
 */
package com.obmenia.waiverforever.splashpage.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class SplashPageDetail {
    public List<SplashPageWaiver> templates;
    public String html;
    public String imageUrl;

}
