/*
 * Fieldless response type; @Keep stops shrinkers from removing or renaming it.
 */
package com.obmenia.waiverforever.bean;

import androidx.annotation.Keep;

@Keep
public class EmptyResponse {
}
