/*
 * Holds the token string parsed from a refresh-token response body.
 */
package com.obmenia.waiverforever.bean;

import androidx.annotation.Keep;

public class RefreshTokenResponse {
    @Keep
    public String token;
}
