package com.calralia.obs.api;

/**
 * {@link BlockMode} is a repository's block attribute; DEFAULT leaves it out.
 */
public enum BlockMode {
    DEFAULT, ALL, LOCAL, NEVER;
}
