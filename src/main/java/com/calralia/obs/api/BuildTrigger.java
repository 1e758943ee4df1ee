package com.calralia.obs.api;

/**
 * {@link BuildTrigger} is a repository's rebuild attribute; DEFAULT leaves it out.
 */
public enum BuildTrigger {
    DEFAULT, TRANSITIVE, DIRECT, LOCAL;
}
