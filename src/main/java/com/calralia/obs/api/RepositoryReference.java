/*
 * Names a repository by one string. Equality and hashing follow the name alone, so same-named
 * repositories of different projects, such as standard, are equal.
 */
package com.calralia.obs.api;

/**
 * {@link RepositoryReference} names a repository on the build service.
 */
public class RepositoryReference {

    private final String name;

    public RepositoryReference(final String name) {
        super();
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof RepositoryReference && this.name.equals(((RepositoryReference) other).name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
