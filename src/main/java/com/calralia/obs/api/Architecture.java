/*
 * Build architectures known to the client, with parsers that turn one name or a comma-separated
 * list into enum values. Any unknown entry fails the whole parse with a BuildServiceException.
 * parseArchitecture(String) simply delegates to parseArchitectureSet.
 */
package com.calralia.obs.api;

import com.calralia.build.utils.Tools;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link Architecture}
 */
public enum Architecture {
    i586, ppc64, x86_64;

    public static final Architecture parse(final String arch) throws BuildServiceException {
        for (final Architecture test : Architecture.values()) {
            // The comparison is exact and case-sensitive, and a null name never matches, so it
            // ends in the exception.
            if (test.name().equals(arch)) {
                return test;
            }
        }
        throw new BuildServiceException("Unknown architecture: \"" + arch + "\".");
    }

    public static final Collection<Architecture> parseArchitecture(final String arch) throws BuildServiceException {
        return parseArchitectureSet(arch);
    }

    public static final Collection<Architecture> parseArchitectureSet(final String arch) throws BuildServiceException {
        // A null or empty string gives an empty collection instead of an error.
        if (null == arch || arch.isEmpty()) {
            return Collections.emptyList();
        }
        return parseArchitecture(Tools.split(arch, ','));
    }

    public static final Collection<Architecture> parseArchitecture(final Collection<String> arch) throws BuildServiceException {
        // The set drops duplicates, so "x86_64,x86_64" yields one element, and input order is not
        // kept.
        final Set<Architecture> retval = new HashSet<Architecture>();
        for (final String toTest : arch) {
            retval.add(parse(toTest));
        }
        return retval;
    }
}
