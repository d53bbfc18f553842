/*
 * Concatenates the string forms of array or collection elements, with a separator between
 * neighbours but none before the first or after the last. The public overloads fix the separator
 * to a comma and a space and default the converter to toString. They feed two private workers that
 * share the same first-then-rest loop.
 */
package com.landavex.foundation.utilities;

import java.util.Collection;
import java.util.Iterator;

public final class Joiner {
    public static interface ToString<T> {
        String convert(T elem);
    }

    private static <T> String join(T[] list, ToString<T> converter, String separator) {
        assert list != null : "Parameter 'list' of method 'join' must not be null";
        assert converter != null : "Parameter 'converter' of method 'join' must not be null";
        assert separator != null : "Parameter 'separator' of method 'join' must not be null";

        StringBuilder builder = new StringBuilder();

        // An empty input skips the loop and yields an empty string; elements a, b, c give "a, b,
        // c".
        if (list.length > 0) {
            builder.append(converter.convert(list[0]));
            for (int i = 1; i < list.length; ++i) {
                builder.append(separator);
                builder.append(converter.convert(list[i]));
            }
        }

        return builder.toString();
    }

    private static <T> String join(Collection<T> cltn, ToString<T> converter, String separator) {
        assert cltn != null : "Parameter 'cltn' of method 'join' must not be null";
        assert converter != null : "Parameter 'converter' of method 'join' must not be null";
        assert separator != null : "Parameter 'separator' of method 'join' must not be null";

        StringBuilder builder = new StringBuilder();

        Iterator<T> iter = cltn.iterator();
        // The first element is appended before the loop, so the separator only ever comes before
        // later elements.
        if (iter.hasNext()) {
            builder.append(converter.convert(iter.next()));
            while (iter.hasNext()) {
                builder.append(separator);
                builder.append(converter.convert(iter.next()));
            }
        }

        return builder.toString();
    }

    public static <T> String join(T[] list) {
        // A null element makes the Object::toString reference throw a NullPointerException.
        return join(list, Object::toString, ", ");
    }

    public static <T> String join(Collection<T> cltn, ToString<T> converter) {
        return join(cltn, converter, ", ");
    }

    public static <T> String join(Collection<T> cltn) {
        return join(cltn, Object::toString, ", ");
    }
}
