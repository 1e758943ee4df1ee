/*
 * A build-service project: a fixed name, title and maintainer user, plus a repository list, a set
 * of disabled repository names and a configuration text, all filled after construction.
 * BuildServiceClient reads it to write a project and fills it when reading one back.
 */
package com.calralia.obs.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * {@link Project} on the build service: its meta data and its build configuration.
 */
public class Project {

    private final String name;
    private final String title;
    private final String user;
    private final List<Repository> repositories = new ArrayList<Repository>();
    private final Set<String> disabledRepositories = new HashSet<String>();
    /**
     * It starts empty rather than null, so a project whose configuration is never set is uploaded
     * with an empty _config.
     */
    private String buildConfiguration = "";

    public Project(final String name, final String title, final String user) {
        super();
        this.name = name;
        this.title = title;
        this.user = user;
    }

    public String getName() {
        return this.name;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUser() {
        return this.user;
    }

    public void addRepository(final Repository repository) {
        this.repositories.add(repository);
    }

    public List<Repository> getRepositories() {
        // The live list is returned, so changes made through it change the project.
        return this.repositories;
    }

    /**
     * @return the names of the repositories whose builds are disabled
     */
    public Set<String> getDisabledRepositories() {
        return this.disabledRepositories;
    }

    public String getBuildConfiguration() {
        return this.buildConfiguration;
    }

    public void setBuildConfiguration(final String buildConfiguration) {
        this.buildConfiguration = buildConfiguration;
    }
}
