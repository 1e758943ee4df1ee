/*
 * Runs the GetLatestRevision Ant task against an in-process OBSServer holding five projects. It
 * checks the comma-separated property the task sets for several patterns, and that each failing
 * case throws.
 */
package com.calralia.obs.ant.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import obs.OBSServer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * {@link GetLatestRevisionTest} runs the task as Ant does, against the OBS stand-in.
 */
public class GetLatestRevisionTest {

    private static OBSServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which run reads back through getPort.
        server = new OBSServer(0, "me", "secret");
        for (final String name : new String[] { "backend-7.8.4-rev2", "backend-7.10.0-rev1", "backend-7.9.1_5", "frontend-2.0.1", "common" }) {
            // Storing a _meta for each name is what makes OBSServer list that project at /source.
            server.files.put("/source/" + name + "/_meta", ("<project name=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String run(final String pattern, final String password) {
        // Each call uses a fresh Ant project, so the property read at the end was set by this run
        // alone.
        final Project project = new Project();
        final GetLatestRevision task = new GetLatestRevision();
        task.setProject(project);
        task.setUrl("http://localhost:" + server.getPort());
        task.setLogin("me");
        task.setPassword(password);
        task.setDependingReleasePattern(pattern);
        task.setProperty("deps");
        task.execute();
        return project.getProperty("deps");
    }

    @Test
    public void picksTheNewestProjectOfEachPattern() {
        // 7.10.0 beats 7.9.1 and 7.8.4 because the numbers compare as numbers; a text comparison
        // would pick 7.9.1. The results come back in pattern order, joined by commas.
        assertEquals("backend-7.10.0-rev1,frontend-2.0.1", run("backend-.*,frontend-.*", "secret"));
        assertEquals("common", run("common", "secret"));
    }

    @Test
    public void failsWhenNoProjectCanBePicked() {
        // Each case must throw BuildException: a pattern that also matches common, a pattern
        // matching nothing, and a wrong password, which OBSServer answers with 401.
        for (final String[] args : new String[][] { { "backend-.*|common", "secret" }, { "nothing-.*", "secret" }, { "common", "wrong" } }) {
            try {
                run(args[0], args[1]);
                fail("No BuildException for " + args[0] + " with password " + args[1]);
            } catch (final BuildException expected) {
                // the task failed as it should
            }
        }
        // An empty pattern succeeds but leaves the property unset.
        assertNull(run("", "secret"));
    }
}
