/*
 * Gradle plugin whose apply registers the "buildservice" extension. It passes the project, the
 * injected instantiator and a new Repository container to the extension constructor, in that
 * order.
 */
package com.calralia.obs.gradle.plugin;

import javax.inject.Inject;

import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Plugin;
import org.gradle.api.plugins.ExtensionContainer;
import org.gradle.internal.reflect.Instantiator;

/**
 * {@link OBSClientPlugin}
 */
public class OBSClientPlugin implements Plugin<org.gradle.api.Project> {

    private final Instantiator instantiator;

    @Inject
    public OBSClientPlugin(final Instantiator instantiator) {
        super();
        this.instantiator = instantiator;
    }

    @Override
    public void apply(final org.gradle.api.Project project) {
        // Elements are created through Repository(String) using the name written in the script.
        final NamedDomainObjectContainer<Repository> repositories = project.container(Repository.class);
        final ExtensionContainer extensions = project.getExtensions();
        extensions.create("buildservice", BuildserviceExtension.class, project, instantiator, repositories);
    }

}
