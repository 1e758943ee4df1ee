/*
 * A pair of a project reference and a repository reference naming a repository that another
 * repository builds against. Equality and hashing combine both references so paths work in sets,
 * and toString gives project/repository, such as Debian:Stretch/standard.
 */
package com.calralia.obs.api;

/**
 * {@link Path} to a repository of another project that a repository builds against.
 */
public class Path {

    private final ProjectReference project;
    private final RepositoryReference repository;

    public Path(final ProjectReference project, final RepositoryReference repository) {
        super();
        this.project = project;
        this.repository = repository;
    }

    public ProjectReference getProject() {
        return this.project;
    }

    public RepositoryReference getRepository() {
        return this.repository;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof Path)) {
            return false;
        }
        final Path path = (Path) other;
        // Both references must be non-null, since equals and hashCode call them directly.
        return this.project.equals(path.project) && this.repository.equals(path.repository);
    }

    @Override
    public int hashCode() {
        return 31 * this.project.hashCode() + this.repository.hashCode();
    }

    @Override
    public String toString() {
        return this.project.getName() + "/" + this.repository.getName();
    }
}
