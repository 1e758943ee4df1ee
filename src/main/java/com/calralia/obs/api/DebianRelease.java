/*
 * Debian releases declared from oldest to newest; the declaration order is what isNewer compares.
 */
package com.calralia.obs.api;

/**
 * {@link DebianRelease}
 */
public enum DebianRelease {
    Lenny, Squeeze, Wheezy, Jessie, Stretch, Buster, Sid;
    public static DebianRelease byRepositoryName(final String name) throws BuildServiceException {
        if (null == name || 0 == name.length()) {
            throw new BuildServiceException("Given repository name is empty.");
        }
        for (final DebianRelease release : DebianRelease.values()) {
            // Suffix match, so a name like "Debian_Jessie" resolves to Jessie. The first constant
            // in declaration order that matches wins.
            if (name.endsWith(release.name())) {
                return release;
            }
        }
        throw new BuildServiceException("Unknown Debian release: \"" + name + "\"");
    }

    public boolean isNewer(DebianRelease other) {
        // Sid is declared last, so it is newer than every other release.
        return ordinal() > other.ordinal();
    }

}
