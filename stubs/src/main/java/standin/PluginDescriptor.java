// Stand-in of the IntelliJ Platform: reads META-INF/plugin.xml (the real descriptor format) from
// the classpath: services, tool windows, configurables, line marker providers, application
// components and actions.
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PluginDescriptor {
    private static PluginDescriptor instance;

    /** the service implementation class names */
    public final Set<String> applicationServices = new HashSet<>();
    public final Set<String> projectServices = new HashSet<>();
    /** each: id, factoryClass, anchor */
    public final List<Map<String, String>> toolWindows = new ArrayList<>();
    /** each: instance, displayName, id */
    public final List<Map<String, String>> projectConfigurables = new ArrayList<>();
    public final List<String> lineMarkerProviders = new ArrayList<>();
    public final List<String> applicationComponents = new ArrayList<>();
    /** the <actions> elements, built by standin.ActionRegistry */
    public final List<Element> actions = new ArrayList<>();

    public static synchronized PluginDescriptor get() {
        if (instance == null) {
            instance = new PluginDescriptor();
        }
        return instance;
    }

    private PluginDescriptor() {
        try (InputStream in = PluginDescriptor.class.getResourceAsStream("/META-INF/plugin.xml")) {
            read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read META-INF/plugin.xml", e);
        }
    }

    private void read(Element root) {
        // Tags are matched by their short names, whatever defaultExtensionNs says, and xi:include
        // or depends config files are not followed, unlike IntelliJ, which does both.
        for (Element ext : children(root, "extensions")) {
            for (Element e : children(ext, null)) {
                switch (e.getTagName()) {
                    // Only serviceImplementation is kept, so a service is found by its
                    // implementation class alone; serviceInterface is ignored, unlike IntelliJ,
                    // which registers the service under its serviceInterface when one is given.
                    case "applicationService" -> applicationServices.add(e.getAttribute("serviceImplementation"));
                    case "projectService" -> projectServices.add(e.getAttribute("serviceImplementation"));
                    case "toolWindow" -> toolWindows.add(attributes(e));
                    case "projectConfigurable" -> projectConfigurables.add(attributes(e));
                    case "codeInsight.lineMarkerProvider" -> lineMarkerProviders.add(e.getAttribute("implementationClass"));
                    default -> {
                    }
                }
            }
        }
        for (Element components : children(root, "application-components")) {
            for (Element component : children(components, "component")) {
                for (Element impl : children(component, "implementation-class")) {
                    applicationComponents.add(impl.getTextContent().trim());
                }
            }
        }
        actions.addAll(children(root, "actions"));
    }

    private static Map<String, String> attributes(Element e) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            map.put(a.getNodeName(), a.getNodeValue());
        }
        return map;
    }

    /** child elements of parent with the given tag (any tag when null) */
    public static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element e && (tag == null || tag.equals(e.getTagName()))) {
                list.add(e);
            }
        }
        return list;
    }
}
