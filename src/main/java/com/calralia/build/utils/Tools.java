/*
 * Static string helpers: split cuts a string at each occurrence of one character, and join glues a
 * collection back together with a separator string.
 */
package com.calralia.build.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link Tools}
 */
public final class Tools {

    private Tools() {
        super();
    }

    /**
     * Splits at every separator; empty parts are kept.
     */
    public static List<String> split(final String value, final char separator) {
        final List<String> retval = new ArrayList<String>();
        int start = 0;
        // Each separator found ends one part, and the text after the last separator is added after
        // the loop: "a,,b" with ',' yields "a", "" and "b", and an empty string yields one empty
        // part.
        for (int end = value.indexOf(separator); end >= 0; end = value.indexOf(separator, start)) {
            retval.add(value.substring(start, end));
            start = end + 1;
        }
        retval.add(value.substring(start));
        return retval;
    }

    public static String join(final Collection<String> values, final String separator) {
        return String.join(separator, values);
    }
}
