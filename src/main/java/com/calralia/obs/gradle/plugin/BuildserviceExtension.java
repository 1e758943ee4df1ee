/*
 * Gradle extension registered as "buildservice". It holds the service URL and credentials together
 * with the project model built from the build script. Calling project { } configures that model
 * and registers the createProject task. That task later finds this extension by type and reads all
 * of these values. The repository container is created by the plugin and handed through to the
 * Project model.
 */
package com.calralia.obs.gradle.plugin;

import com.calralia.obs.gradle.tasks.CreateProject;

import groovy.lang.Closure;

import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.internal.plugins.DefaultConvention;
import org.gradle.api.plugins.Convention;
import org.gradle.api.tasks.TaskContainer;
import org.gradle.internal.reflect.Instantiator;
import org.gradle.util.ConfigureUtil;

/**
 * {@link BuildserviceExtension}
 */
public class BuildserviceExtension {

    private final org.gradle.api.Project gradleProject;
    private String url;
    private String login;
    private String password;
    private final Project project;

    /**
     * The repositories container becomes the Project constructor argument, so repositories
     * declared later are visible to Project.convert.
     */
    public BuildserviceExtension(final org.gradle.api.Project gradleProject, final Instantiator instantiator, final NamedDomainObjectContainer<Repository> repositories) {
        super();
        this.gradleProject = gradleProject;
        try {
            final Convention convention = new DefaultConvention(instantiator);
            // The convention instantiates Project through the given instantiator, passing
            // repositories as the constructor argument.
            this.project = convention.create("project", Project.class, repositories);
        } catch (RuntimeException e) {
            // The failure is printed to standard error and then rethrown unchanged.
            e.printStackTrace();
            throw e;
        }
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * @return Returns the login.
     */
    public String getLogin() {
        return this.login;
    }

    /**
     * @param login
     *            The login to set.
     */
    public void setLogin(final String login) {
        this.login = login;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * @param password
     *            The password to set.
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * @return Returns the project.
     */
    public Project getProject() {
        return this.project;
    }

    /**
     * Configures the existing Project object in place, then makes sure the task exists; the task
     * is only added once a project block is used.
     */
    public void project(final Closure<?> configurator) {
        ConfigureUtil.configure(configurator, project);
        final TaskContainer tasks = gradleProject.getTasks();
        // The name check lets several project blocks run without registering a second task of the
        // same name, which Gradle would reject.
        if (!tasks.getNames().contains("createProject")) {
            final CreateProject createProject = tasks.create("createProject", CreateProject.class);
            createProject.setDescription("Creates a project on the open build services.");
            createProject.setGroup("Open Build Service integration");
        }
    }

}
