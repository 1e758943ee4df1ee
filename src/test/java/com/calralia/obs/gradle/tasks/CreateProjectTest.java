/*
 * Runs gradle's createProject as a separate process on a generated build script, against a fresh
 * in-process OBSServer for each test, then inspects the files the server stored. It checks the XML
 * written for a repository, that an unchanged project is not sent again, that a changed
 * configuration or a new repository is sent, and that a wrong password fails the build with the
 * client's message.
 */
package com.calralia.obs.gradle.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obs.OBSServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * {@link CreateProjectTest} runs Debian's gradle on a build script that applies the plugin from
 * target/classes, against the OBS stand-in.
 */
public class CreateProjectTest {

    private static final String META = "/source/home:me:backend/_meta";
    private static final String CONFIG = "/source/home:me:backend/_config";
    /**
     * The slots take, in order, the absolute classes directory, the server port, the password, and
     * extra repository lines placed before the closing brace of repositories.
     */
    private static final String SCRIPT = "buildscript { dependencies { classpath files('%s') } }\n"
            + "apply plugin: com.calralia.obs.gradle.plugin.OBSClientPlugin\n"
            + "buildservice {\n  url = 'http://localhost:%d'\n  login = 'me'\n  password = '%s'\n"
            + "  project {\n    name = 'home:me:backend'\n    repositories {\n"
            + "      DebianStretch { arch 'i586'; depends project: 'Debian:Stretch', repository: 'standard'; rebuild = 'LOCAL'; block = 'NEVER' }\n"
            + "%s    }\n  }\n}\n";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private OBSServer server;

    @Before
    public void startServer() throws Exception {
        server = new OBSServer(0, "me", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String gradle(final String repositories, final String password, final int exitCode) throws Exception {
        final String script = String.format(SCRIPT, new File("target/classes").getAbsolutePath(), server.getPort(), password, repositories);
        Files.write(new File(folder.getRoot(), "build.gradle").toPath(), script.getBytes(StandardCharsets.UTF_8));
        // Each run starts its own JVM with no daemon and no network, and stderr is merged into the
        // output that the exit-code assertion shows on failure.
        final Process process = new ProcessBuilder("gradle", "--offline", "--no-daemon", "createProject").directory(folder.getRoot()).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, exitCode, process.waitFor());
        return output;
    }

    private String file(final String path) {
        // This throws NullPointerException when the server holds no file at that path.
        return new String(server.files.get(path), StandardCharsets.UTF_8);
    }

    @Test
    public void createsTheProjectAndSendsItAgainWhenItDiffers() throws Exception {
        gradle("", "secret", 0);
        final String meta = file(META);
        // Rebuild and block appear in lower case after the name, and x86_64 is expected besides
        // the i586 the script lists.
        assertTrue(meta, meta.contains("<repository name=\"DebianStretch\" rebuild=\"local\" block=\"never\">"));
        assertTrue(meta, meta.contains("<path project=\"Debian:Stretch\" repository=\"standard\"/>"));
        assertTrue(meta, meta.contains("<arch>i586</arch>") && meta.contains("<arch>x86_64</arch>"));
        final String config = "Prefer: java-1.7.0-openjdk-devel\nMacros:\n%vendor Open-Xchange\n";
        assertEquals(config, file(CONFIG));

        // Unchanged but for a repository that the server holds disabled: nothing is sent.
        final String disabled = "  <repository name=\"old\"><arch>i586</arch></repository>\n  <build><disable repository=\"old\"/></build>\n</project>";
        // The server's meta gains a repository named old whose build is disabled; the PUT count is
        // the same before and after, which shows the rerun sent nothing.
        server.files.put(META, meta.replace("</project>", disabled).getBytes(StandardCharsets.UTF_8));
        final int puts = server.puts.get();
        gradle("", "secret", 0);
        assertEquals(puts, server.puts.get());

        // When only the server's configuration changes, the rerun uploads the configuration again.
        server.files.put(CONFIG, "Macros:\n".getBytes(StandardCharsets.UTF_8));
        gradle("", "secret", 0);
        assertEquals(config, file(CONFIG));

        // A repository with default rebuild and block is written with only its name attribute.
        gradle("      DebianBuster { depends project: 'Debian:Buster', repository: 'standard' }\n", "secret", 0);
        assertTrue(file(META).contains("<repository name=\"DebianBuster\">"));
    }

    @Test
    public void failsWithTheClientsMessageOnAWrongPassword() throws Exception {
        final String output = gradle("", "wrong", 1);
        // OBSServer answers 401 to the first GET of the meta data, and the client's message
        // appears in gradle's output.
        assertTrue(output, output.contains("GET http://localhost:" + server.getPort() + META + " failed: 401"));
    }
}
