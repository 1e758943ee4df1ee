/*
 * Parses version strings with a regular expression into six numeric fields and orders them field
 * by field. equals, hashCode and compareTo all read the same array, so two spellings of one
 * version are interchangeable.
 */
package com.calralia.build.utils;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link Version} of the form [epoch:]major[.minor.patch][-|_][rev]revision[.subrevision], ordered
 * numerically field by field, a missing field counting as 0.
 */
public final class Version implements Comparable<Version> {

    /**
     * Groups one to six fill the fields in order, so "1:7.8.3-rev2.1" gives 1, 7, 8, 3, 2, 1.
     */
    private static final Pattern PATTERN = Pattern.compile("(?:(\\d+):)?(\\d+)(?:\\.(\\d+)\\.(\\d+))?(?:[-_](?:rev)?(\\d+)(?:\\.(\\d+))?)?");

    /**
     * epoch, major, minor, patch, revision, subrevision
     */
    private final long[] fields = new long[6];

    private Version() {
        super();
    }

    public static Version parse(final String version) {
        final Matcher matcher = PATTERN.matcher(version);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a version: \"" + version + "\".");
        }
        final Version retval = new Version();
        for (int i = 0; i < retval.fields.length; i++) {
            final String field = matcher.group(i + 1);
            // An absent group counts as 0, so "7" becomes 0, 7, 0, 0, 0, 0. A digit run too long
            // for a long makes parseLong throw NumberFormatException.
            retval.fields[i] = null == field ? 0 : Long.parseLong(field);
        }
        return retval;
    }

    @Override
    public int compareTo(final Version other) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != other.fields[i]) {
                return fields[i] < other.fields[i] ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Version && Arrays.equals(fields, ((Version) other).fields);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields);
    }
}
