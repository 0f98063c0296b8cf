/*
 * Wrapper holding a list of splash pages under the splashPages key.
 */
package com.obmenia.waiverforever.splashpage.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class SplashPages {
    public List<SplashPage> splashPages;

}
