/*
 * Joins any iterator, iterable or array into a string with a fixed separator between elements,
 * never before the first or after the last; Joiner.on(", ").joinArray(new Object[]{"a", 1}) gives
 * "a, 1".
 */
package com.obmenia.waiverforever.utils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

public class Joiner {
    private final String separator;

    private Joiner(@NonNull String separator) {
        this.separator = separator;
    }

    public <A extends Appendable> A appendTo(@NonNull A appendable, Iterator<?> parts) throws IOException {
        // An empty iterator appends nothing, so joining nothing gives the empty string.
        if (parts.hasNext()) {
            appendable.append(toCharSequence(parts.next()));

            while(parts.hasNext()) {
                appendable.append(separator);
                appendable.append(toCharSequence(parts.next()));
            }
        }

        return appendable;
    }

    public final StringBuilder appendToBuilder(StringBuilder builder, Iterator<?> parts) {
        try {
            this.appendTo(builder, parts);
        } catch (IOException e) {
            // StringBuilder's append does not throw IOException, so this branch only satisfies the
            // checked signature.
            throw new AssertionError(e);
        }

        return builder;
    }

    public static Joiner on(@NonNull String separator) {
        return new Joiner(separator);
    }

    public final String joinIterable(Iterable<?> parts) {
        return joinIterator(parts.iterator());
    }

    public final String joinIterator(Iterator<?> parts) {
        return appendToBuilder(new StringBuilder(), parts).toString();
    }

    public final String joinArray(Object[] array) {
        return joinIterable(Arrays.asList(array));
    }

    CharSequence toCharSequence(Object o) {
        // Elements that are not a CharSequence use toString, so a null element throws
        // NullPointerException.
        return o instanceof CharSequence ? (CharSequence) o : o.toString();
    }
}
