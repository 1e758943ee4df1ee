/*
 * The checked exception that BuildServiceClient reports its failures as, optionally carrying the
 * underlying I/O or parse error as its cause.
 */
package com.calralia.obs.api;

/**
 * {@link BuildServiceException}
 */
public class BuildServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public BuildServiceException(final String message) {
        super(message);
    }

    public BuildServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
