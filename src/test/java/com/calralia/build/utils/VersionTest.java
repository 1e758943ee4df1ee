/*
 * Checks Version's parsing and ordering through equals, hashCode and compareTo.
 */
package com.calralia.build.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * {@link VersionTest}
 */
public class VersionTest {

    @Test
    public void comparesFieldByField() {
        // The -rev and _ spellings give the same fields, so the two versions are equal and hash
        // alike.
        assertEquals(Version.parse("7.8.3-rev2"), Version.parse("7.8.3_2"));
        assertEquals(Version.parse("7.8.3-rev2").hashCode(), Version.parse("7.8.3_2").hashCode());
        assertEquals(0, Version.parse("7").compareTo(Version.parse("0:7.0.0")));
        // The epoch is compared first, so 1 wins over 0 whatever the major number.
        assertTrue(Version.parse("1:1.0.0").compareTo(Version.parse("2.0.0")) > 0);
        assertTrue(Version.parse("7.8.3-rev2.1").compareTo(Version.parse("7.8.3-rev2")) > 0);
    }
}
