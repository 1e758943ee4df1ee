package com.calralia.obs.gradle.plugin;

import com.calralia.obs.api.ProjectReference;
import com.calralia.obs.api.RepositoryReference;

/**
 * {@link Path} that a repository of the build script depends on.
 */
public class Path {

    private final com.calralia.obs.api.Path path;

    public Path(final ProjectReference project, final RepositoryReference repository) {
        super();
        this.path = new com.calralia.obs.api.Path(project, repository);
    }

    public com.calralia.obs.api.Path convert() {
        return this.path;
    }
}
