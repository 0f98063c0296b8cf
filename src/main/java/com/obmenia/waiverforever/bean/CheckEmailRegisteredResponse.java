/*
 * Holds the single registered flag parsed from a check-email response.
 */
package com.obmenia.waiverforever.bean;

import androidx.annotation.Keep;

public class CheckEmailRegisteredResponse {
    @Keep
    public boolean registered;
}
