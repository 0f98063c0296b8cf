/*
 * Marker annotation for types, kept in class files but not visible through runtime reflection.
 */
package com.obmenia.waiverforever.utils;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Keep
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface KeepField {

}
