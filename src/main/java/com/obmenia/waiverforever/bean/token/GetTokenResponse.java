/*
 * Holds the single token string from a token reply.
 */
package com.obmenia.waiverforever.bean.token;

import androidx.annotation.Keep;

@Keep
public class GetTokenResponse {
    public String token;
}
