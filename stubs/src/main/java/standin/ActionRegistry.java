// Stand-in of the IntelliJ Platform: the actions and groups that plugin.xml registers, built once.
// Built-in groups (EditorPopupMenu, ProjectViewPopupMenu, ...) are created on first use.
package standin;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.util.IconLoader;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public final class ActionRegistry {
    private static ActionRegistry instance;
    private final Map<String, AnAction> actions = new LinkedHashMap<>();

    public static synchronized ActionRegistry get() {
        if (instance == null) {
            instance = new ActionRegistry();
            for (Element element : PluginDescriptor.get().actions) {
                instance.readChildren(element, null);
            }
        }
        return instance;
    }

    public synchronized AnAction getAction(String id) {
        return actions.get(id);
    }

    /** the registered group with this id, created empty when nothing registered it */
    public synchronized DefaultActionGroup getGroup(String id) {
        return (DefaultActionGroup) actions.computeIfAbsent(id, k -> new DefaultActionGroup());
    }

    private void readChildren(Element parent, DefaultActionGroup group) {
        for (Element e : PluginDescriptor.children(parent, null)) {
            switch (e.getTagName()) {
                case "action" -> register(e, (AnAction) ApplicationImpl.newInstance(e.getAttribute("class")), group);
                case "group" -> {
                    String cls = e.getAttribute("class");
                    DefaultActionGroup g = cls.isEmpty() ? new DefaultActionGroup()
                            : (DefaultActionGroup) ApplicationImpl.newInstance(cls);
                    g.setPopup(Boolean.parseBoolean(e.getAttribute("popup")));
                    register(e, g, group);
                    readChildren(e, g);
                }
                case "separator" -> {
                    if (group != null) {
                        group.addSeparator();
                    }
                }
                case "reference" -> {
                    AnAction ref = actions.get(e.getAttribute("ref").isEmpty() ? e.getAttribute("id") : e.getAttribute("ref"));
                    if (group != null && ref != null) {
                        group.add(ref);
                    }
                }
                default -> {
                }
            }
        }
    }

    private void register(Element e, AnAction action, DefaultActionGroup group) {
        String id = e.getAttribute("id");
        actions.put(id.isEmpty() ? action.getClass().getName() : id, action);
        if (!e.getAttribute("text").isEmpty()) {
            action.getTemplatePresentation().setText(e.getAttribute("text"));
        }
        if (!e.getAttribute("description").isEmpty()) {
            action.getTemplatePresentation().setDescription(e.getAttribute("description"));
        }
        if (!e.getAttribute("icon").isEmpty()) {
            action.getTemplatePresentation().setIcon(IconLoader.getIcon(e.getAttribute("icon"), action.getClass()));
        }
        if (group != null) {
            group.add(action);
        }
        for (Element add : PluginDescriptor.children(e, "add-to-group")) {
            getGroup(add.getAttribute("group-id")).add(action);
        }
    }
}
