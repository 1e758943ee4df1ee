/*
 * Ant task that picks one build-service project per comma-separated regular expression and stores
 * the chosen names, joined by commas, in an Ant property. It fetches the full project list once,
 * then keeps the names each expression fully matches. A single match is taken as it is. Several
 * matches are ranked by the version parsed from each name with the fixed name pattern, and the
 * highest one wins. If the pattern attribute is unset or empty, the task does nothing and leaves
 * the property unset.
 */
package com.calralia.obs.ant.tasks;

import com.calralia.build.utils.Tools;
import com.calralia.build.utils.Version;
import com.calralia.obs.api.BuildServiceClient;
import com.calralia.obs.api.BuildServiceException;
import com.calralia.obs.api.ProjectReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class GetLatestRevision extends Task {
    /**
     * Only group 1 is used, and it holds the whole version after the first hyphen that follows the
     * letters. For example, "core-7.8.4-rev12" yields "7.8.4-rev12", and "core-1:7" yields "1:7".
     */
    private static final Pattern projectPattern = Pattern
            .compile("^[a-z-]+-((?:\\d+:)?(\\d+)(?:\\.(\\d+)\\.(\\d+))?(?:[-_](?:rev)?(\\d+)(?:\\.(\\d+))?)?)$");

    private String login;

    private String password;

    private String url;

    private String dependingReleasePattern;

    private String property;

    /**
     * Auth login
     */
    public void setLogin(final String login) {
        this.login = login;
    }

    /**
     * Auth password
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * service url
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Regular expression for finding depending project. If only one match has been found that very project will be used. If multiple projects have been found
     * the highest version wins.
     */
    public void setDependingReleasePattern(final String dependingReleasePattern) {
        this.dependingReleasePattern = dependingReleasePattern;
    }

    /**
     * Name of the property to set
     */
    public void setProperty(final String property) {
        this.property = property;
    }

    @Override
    public void execute() throws BuildException {
        try {
            // Returns before the service is contacted, so the property stays unset.
            if (null == dependingReleasePattern || 0 == dependingReleasePattern.length()) {
                return;
            }

            final BuildServiceClient client = new BuildServiceClient(this.url, this.login, this.password);
            final ProjectReference[] projects = client.getProjectList();

            // A null list counts as a failure; it is not treated as an empty result.
            if (null == projects) {
                this.log("Cannot retrieve data from OBS", Project.MSG_ERR);
                throw new BuildException("Cannot retrieve projects from build service.");
            }

            final List<String> dependingProjects = new ArrayList<String>();
            // Each comma-separated piece is compiled on its own, and matches() requires the whole
            // name to match, not just a substring.
            for (final String patString : Tools.split(dependingReleasePattern, ',')) {
                final Pattern pattern = Pattern.compile(patString);
                this.log("Calculating latest revision for version ... ", Project.MSG_DEBUG);

                final List<String> candidates = new ArrayList<String>();
                for (final ProjectReference project : projects) {
                    final String name = project.getName();
                    final Matcher matcher = pattern.matcher(name);
                    if (matcher.matches()) {
                        this.log("Project " + name, Project.MSG_DEBUG);
                        candidates.add(name);
                    }
                }
                // One candidate skips version parsing, so its name need not fit projectPattern.
                // With zero candidates, Collections.max below throws on the empty key set, and the
                // catch-all turns that into a BuildException.
                if (1 == candidates.size()) {
                    dependingProjects.add(candidates.get(0));
                    continue;
                }
                final Map<Version, String> versioned = new HashMap<Version, String>();
                for (final String name : candidates) {
                    final Matcher versionMatcher = projectPattern.matcher(name);
                    if (versionMatcher.matches()) {
                        versioned.put(Version.parse(versionMatcher.group(1)), name);
                    } else {
                        // A single candidate whose name does not fit projectPattern aborts the
                        // whole task.
                        throw new BuildException("Don't know how to select project from " + candidates.toString() + " for " + this.property);
                    }
                }
                // Version keys are ranked by their natural ordering; for example, 7.8.4 outranks
                // 7.6.2.
                dependingProjects.add(versioned.get(Collections.max(versioned.keySet())));
            }
            // Names appear in the same order as the patterns. Setting the property as inherited
            // also passes it on to Ant sub-projects.
            this.getProject().setInheritedProperty(this.property, Tools.join(dependingProjects, ","));
        } catch (final BuildServiceException e) {
            throw new BuildException(e.getMessage(), e);
        } catch (final Exception e) {
            // Any other failure, including a bad regular expression, is rethrown as a
            // BuildException with the same message.
            throw new BuildException(e.getMessage(), e);
        }
    }
}
