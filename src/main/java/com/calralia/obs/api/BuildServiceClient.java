/*
 * Talks to an Open Build Service server's /source tree over HTTP, sending one fixed
 * basic-authentication header with every request, and converts between its XML and Project,
 * Repository and Path objects. Reads go through request, then parse, then elements; createProject
 * writes the XML by hand with attribute and escape, and uploads the meta data before the
 * configuration. A network error, an HTTP status outside 2xx or unreadable XML all surface as
 * BuildServiceException.
 */
package com.calralia.obs.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * {@link BuildServiceClient} talks to the REST API of an Open Build Service server, with basic
 * authentication.
 */
public class BuildServiceClient {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String url;
    private final String authorization;

    public BuildServiceClient(final String url, final String login, final String password) {
        super();
        this.url = url;
        // The header is built once from login and password joined by a colon, encoded as UTF-8
        // bytes and then as Base64, and every request reuses it.
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(UTF8));
    }

    public ProjectReference[] getProjectList() throws BuildServiceException {
        // The answer is a directory whose entry elements each carry a project name; an empty
        // directory gives an empty array.
        final List<Element> entries = elements(parse(request("GET", "/source", null, false)), "entry");
        final ProjectReference[] retval = new ProjectReference[entries.size()];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = new ProjectReference(entries.get(i).getAttribute("name"));
        }
        return retval;
    }

    public boolean existsProject(final Project project) throws BuildServiceException {
        // request returns null only for a 404 here, which means no such project; any other failure
        // still throws.
        return null != request("GET", "/source/" + project.getName() + "/_meta", null, true);
    }

    /**
     * Creates the project, or replaces its meta data and its build configuration.
     */
    public void createProject(final Project project) throws BuildServiceException {
        // The project name, title, user and repository and path names pass through escape, so a
        // title a<b is written as a&lt;b.
        final StringBuilder xml = attribute(new StringBuilder("<project"), "name", project.getName()).append(">\n  <title>");
        xml.append(escape(project.getTitle())).append("</title>\n  <description/>\n  <person");
        attribute(attribute(xml, "userid", project.getUser()), "role", "maintainer").append("/>\n");
        for (final Repository repository : project.getRepositories()) {
            attribute(xml.append("  <repository"), "name", repository.getName());
            // Rebuild and block are written only when they are not DEFAULT, and in lower case:
            // LOCAL and NEVER give rebuild="local" block="never", while both DEFAULT leave just
            // the name attribute.
            if (BuildTrigger.DEFAULT != repository.getRebuild()) {
                attribute(xml, "rebuild", repository.getRebuild().name().toLowerCase(Locale.ENGLISH));
            }
            if (BlockMode.DEFAULT != repository.getBlock()) {
                attribute(xml, "block", repository.getBlock().name().toLowerCase(Locale.ENGLISH));
            }
            xml.append(">\n");
            // Paths and architectures come from sets, so their elements follow those sets'
            // iteration order.
            for (final Path path : repository.getPaths()) {
                attribute(attribute(xml.append("    <path"), "project", path.getProject().getName()), "repository", path.getRepository().getName()).append("/>\n");
            }
            for (final Architecture arch : repository.getArchitectures()) {
                xml.append("    <arch>").append(arch.name()).append("</arch>\n");
            }
            xml.append("  </repository>\n");
        }
        // The meta data goes first, because OBSServer, used by the tests, stores a _config only
        // for a project whose _meta it already holds. If the first PUT fails, it throws before the
        // second is tried.
        request("PUT", "/source/" + project.getName() + "/_meta", xml.append("</project>\n").toString(), false);
        request("PUT", "/source/" + project.getName() + "/_config", project.getBuildConfiguration(), false);
    }

    public String getProjectConfig(final String name) throws BuildServiceException {
        // A missing project raises BuildServiceException here, since missing resources are not
        // allowed on this call.
        return request("GET", "/source/" + name + "/_config", null, false);
    }

    /**
     * @return the project as the server holds it, with its repositories and the names of those
     *         whose builds are disabled
     */
    public Project getRepositoryList(final String name) throws BuildServiceException {
        // elements matches descendants at any depth, not only direct children, because
        // getElementsByTagName searches the whole subtree.
        final Element root = parse(request("GET", "/source/" + name + "/_meta", null, false));
        final List<Element> titles = elements(root, "title");
        String user = null;
        // When several persons have the maintainer role, the last one read wins; with none, user
        // stays null.
        for (final Element person : elements(root, "person")) {
            if ("maintainer".equals(person.getAttribute("role"))) {
                user = person.getAttribute("userid");
            }
        }
        final Project project = new Project(name, titles.isEmpty() ? null : titles.get(0).getTextContent(), user);
        for (final Element repository : elements(root, "repository")) {
            final Set<Path> paths = new HashSet<Path>();
            for (final Element path : elements(repository, "path")) {
                paths.add(new Path(new ProjectReference(path.getAttribute("project")), new RepositoryReference(path.getAttribute("repository"))));
            }
            final List<String> archs = new ArrayList<String>();
            for (final Element arch : elements(repository, "arch")) {
                archs.add(arch.getTextContent().trim());
            }
            // Architecture names are trimmed before parsing. A missing rebuild or block attribute
            // becomes DEFAULT through mode, and an unknown one throws.
            project.addRepository(new Repository(repository.getAttribute("name"), paths, new HashSet<Architecture>(Architecture.parseArchitecture(archs)),
                    mode(repository, "rebuild", BuildTrigger.class), mode(repository, "block", BlockMode.class)));
        }
        // Only the names of disabled repositories are kept, added straight into the project's own
        // set.
        for (final Element build : elements(root, "build")) {
            for (final Element disable : elements(build, "disable")) {
                project.getDisabledRepositories().add(disable.getAttribute("repository"));
            }
        }
        return project;
    }

    /**
     * @return the body of the answer, or null for a missing resource when that is allowed
     */
    private String request(final String method, final String path, final String body, final boolean missingAllowed) throws BuildServiceException {
        final String target = this.url + path;
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", this.authorization);
            if (null != body) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(UTF8));
                }
            }
            final int status = connection.getResponseCode();
            // A 404 becomes null only when the caller allows missing resources; otherwise it
            // reaches the status check and throws.
            if (missingAllowed && HttpURLConnection.HTTP_NOT_FOUND == status) {
                return null;
            }
            // Integer division gives the status class: 201 gives 2 and passes, while 401 gives 4
            // and throws with the status and reason in the message.
            if (2 != status / 100) {
                throw new BuildServiceException(method + " " + target + " failed: " + status + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream content = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                // The whole body is collected in 4096-byte chunks before decoding, so a UTF-8
                // character split across two chunks still decodes whole.
                for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                    content.write(buffer, 0, read);
                }
                return new String(content.toByteArray(), UTF8);
            }
        } catch (final IOException e) {
            throw new BuildServiceException(method + " " + target + " failed: " + e, e);
        }
    }

    private static Element parse(final String xml) throws BuildServiceException {
        try {
            // A fresh factory on each call parses the whole answer and returns its root element;
            // an empty or malformed answer throws SAXException, which is rethrown as
            // BuildServiceException.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (final ParserConfigurationException | SAXException | IOException e) {
            throw new BuildServiceException("Cannot parse the answer of the build service: " + e.getMessage(), e);
        }
    }

    private static List<Element> elements(final Element parent, final String tag) {
        final NodeList nodes = parent.getElementsByTagName(tag);
        final List<Element> retval = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            retval.add((Element) nodes.item(i));
        }
        return retval;
    }

    /**
     * A missing attribute gives DEFAULT.
     */
    private static <T extends Enum<T>> T mode(final Element element, final String attribute, final Class<T> type) throws BuildServiceException {
        final String value = element.getAttribute(attribute);
        try {
            // getAttribute gives an empty string for an absent attribute, and that maps to
            // DEFAULT. Other values are upper-cased, so "transitive" finds TRANSITIVE and
            // "default" also finds DEFAULT.
            return Enum.valueOf(type, value.isEmpty() ? "DEFAULT" : value.toUpperCase(Locale.ENGLISH));
        } catch (final IllegalArgumentException e) {
            // An unknown name makes valueOf throw IllegalArgumentException, which is reported with
            // the attribute name and the raw value.
            throw new BuildServiceException("Unknown " + attribute + " mode: \"" + value + "\".", e);
        }
    }

    private static StringBuilder attribute(final StringBuilder xml, final String name, final String value) {
        // Writes a leading space and then name="value", so successive calls chain attributes onto
        // an open tag.
        return xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    private static String escape(final String text) {
        // The ampersand is replaced first; replaced later, it would turn an &lt; just produced
        // into &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
