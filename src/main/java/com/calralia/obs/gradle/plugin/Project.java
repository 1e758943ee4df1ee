/*
 * Build-script model of a build-service project: a name plus named repositories. convert turns it
 * into the API Project and gives it a fixed build configuration.
 */
package com.calralia.obs.gradle.plugin;

import com.calralia.obs.api.BuildServiceException;

import groovy.lang.Closure;

import org.gradle.api.NamedDomainObjectContainer;

/**
 * {@link Project}
 */
public class Project {

    private String name;
    private final NamedDomainObjectContainer<Repository> repositories;

    /**
     * Appended after the Prefer line in every converted project.
     */
    private static final String DEFAULT_CONFIGURATION = "Macros:\n%vendor Open-Xchange\n";

    public Project(final NamedDomainObjectContainer<Repository> repositories) {
        this.repositories = repositories;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(final String name) {
        this.name = name;
    }

    public void repositories(final Closure<?> configurator) {
        repositories.configure(configurator);
    }

    public com.calralia.obs.api.Project convert(String user) throws BuildServiceException {
        // The assert only runs when assertions are enabled; otherwise a null name reaches the
        // constructor.
        assert null != name;
        // The name is passed as both the first and the second argument, and the given user as the
        // third.
        com.calralia.obs.api.Project project = new com.calralia.obs.api.Project(name, name, user);
        for (final Repository repository : this.repositories) {
            project.addRepository(repository.convert());
        }
        // The text is identical for every project, and CreateProject compares it with the
        // service's stored configuration.
        project.setBuildConfiguration("Prefer: java-1.7.0-openjdk-devel\n" + DEFAULT_CONFIGURATION);
        return project;
    }

}
