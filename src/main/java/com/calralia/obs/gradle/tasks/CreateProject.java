/*
 * Gradle task that brings the service project in line with the build script. It reads the
 * buildservice extension and converts the model with the login as user. It creates the project if
 * it does not exist. For an existing project, it resubmits through createProject when the stored
 * configuration text differs or when the set of enabled repositories differs. createProject is
 * used both to create and to update.
 */
package com.calralia.obs.gradle.tasks;

import com.calralia.obs.api.BuildServiceClient;
import com.calralia.obs.api.BuildServiceException;
import com.calralia.obs.api.Project;
import com.calralia.obs.api.Repository;
import com.calralia.obs.gradle.plugin.BuildserviceExtension;

import java.util.HashSet;
import java.util.Set;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.tasks.TaskAction;

/**
 * {@link CreateProject}
 */
public class CreateProject extends DefaultTask {

    private final Logger logger = Logging.getLogger(CreateProject.class);
    
    @TaskAction
    public void doExecute() throws GradleException {
        final BuildserviceExtension extension = getProject().getExtensions().findByType(BuildserviceExtension.class);

        try {
            final BuildServiceClient client = new BuildServiceClient(extension.getUrl(), extension.getLogin(), extension.getPassword());

            // The login doubles as the user given to the converted project.
            Project obsProject = extension.getProject().convert(extension.getLogin());

            if (!client.existsProject(obsProject)) {
                logger.warn("Creating project \"" + obsProject.getName() + "\" on build service.");
                client.createProject(obsProject);
            } else {

                // This is an exact string comparison, so any difference in the text, even
                // whitespace, resubmits the whole project and skips the repository check.
                if (!client.getProjectConfig(obsProject.getName()).equals(obsProject.getBuildConfiguration())) {
                    logger.warn("Project \"" + obsProject.getName() + "\" already exists on build service but has different config.");
                    logger.warn("Project \"" + obsProject.getName() + "\" updated on build service.");
                    client.createProject(obsProject);
                } else {

                    logger.warn("Project \"" + obsProject.getName() + "\" already exists on build service.");

                    // The returned Project supplies both the repository list and the names of
                    // disabled repositories on the service.
                    final Project currentProject = client.getRepositoryList(obsProject.getName());
                    final Set<Repository> currentRepositories = new HashSet<Repository>();
                    logger.warn("currently used repositories on OBS: ");
                    for (final Repository r : currentProject.getRepositories()) {
                        // A repository whose name is in the disabled list is left out of the
                        // comparison.
                        boolean disabled = false;
                        for (final String disabledRepo : currentProject.getDisabledRepositories()) {
                            if (disabledRepo.equals(r.getName())) {
                                disabled = true;
                                break;
                            }
                        }
                        if (!disabled) {
                            logger.warn(r.toString());
                            currentRepositories.add(r);
                        }
                    }

                    logger.warn("needed repositories: ");
                    // The same disabled filter is applied to the local model, so both sides are
                    // compared on enabled repositories only.
                    final Set<Repository> neededRepositories = new HashSet<Repository>();
                    for (final Repository r : obsProject.getRepositories()) {
                        boolean disabled = false;
                        for (final String disabledRepo : obsProject.getDisabledRepositories()) {
                            if (disabledRepo.equals(r.getName())) {
                                disabled = true;
                                break;
                            }
                        }
                        if (!disabled) {
                            logger.warn(r.toString());
                            neededRepositories.add(r);
                        }
                    }

                    // Set equality relies on Repository equality. For example, if the service has
                    // a and b with b disabled and the model has only a, the sets are equal and
                    // nothing is sent.
                    if (!currentRepositories.equals(neededRepositories)) {
                        client.createProject(obsProject);
                        logger.warn("Project \"" + obsProject.getName() + "\" updated on build service.");
                    }
                }
            }
        } catch (final BuildServiceException e) {
            // Only service errors are wrapped here; other runtime exceptions propagate as they
            // are.
            throw new GradleException(e.getMessage(), e);
        }
    }

}
