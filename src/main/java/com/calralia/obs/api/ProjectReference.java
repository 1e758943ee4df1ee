/*
 * Names a project by one string. Two references are equal exactly when their names are equal and
 * hash as the name does, so a null name fails in both equals and hashCode.
 */
package com.calralia.obs.api;

/**
 * {@link ProjectReference} names a project on the build service.
 */
public class ProjectReference {

    private final String name;

    public ProjectReference(final String name) {
        super();
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof ProjectReference && this.name.equals(((ProjectReference) other).name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
