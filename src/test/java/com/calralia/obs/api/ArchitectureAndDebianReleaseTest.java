/*
 * Checks that a comma-separated architecture list parses into a set and refuses unknown names, and
 * that Debian releases are found by repository name and ordered by isNewer.
 */
package com.calralia.obs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * {@link ArchitectureAndDebianReleaseTest}
 */
public class ArchitectureAndDebianReleaseTest {

    @Test
    public void parsesACommaListOfArchitectures() throws BuildServiceException {
        // The repeated i586 collapses, so three listed names give a set of two.
        assertEquals(new HashSet<Architecture>(Arrays.asList(Architecture.i586, Architecture.x86_64)), Architecture.parseArchitecture("i586,x86_64,i586"));
    }

    @Test(expected = BuildServiceException.class)
    public void refusesAnUnknownArchitecture() throws BuildServiceException {
        // One unknown name fails the whole list, even after a valid one.
        Architecture.parseArchitecture("i586,arm");
    }

    @Test
    public void findsTheReleaseOfARepository() throws BuildServiceException {
        assertEquals(DebianRelease.Stretch, DebianRelease.byRepositoryName("DebianStretch"));
        assertTrue(DebianRelease.Stretch.isNewer(DebianRelease.Jessie));
        assertFalse(DebianRelease.Jessie.isNewer(DebianRelease.Stretch));
    }

    @Test(expected = BuildServiceException.class)
    public void refusesAnEmptyRepositoryName() throws BuildServiceException {
        // An empty name must throw rather than return a release.
        DebianRelease.byRepositoryName("");
    }
}
