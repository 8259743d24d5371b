// Stand-in of the IntelliJ Platform: the actions that plugin.xml registers, built once, each added to
// the built-in groups (EditorPopupMenu, ProjectViewPopupMenu) its add-to-group names.
package standin;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public final class ActionRegistry {
    private static ActionRegistry instance;
    private final Map<String, AnAction> actions = new LinkedHashMap<>();

    public static synchronized ActionRegistry get() {
        if (instance == null) {
            instance = new ActionRegistry();
            // Creates every action now; the platform creates actions lazily on first use.
            for (Element element : PluginDescriptor.get().actions) {
                for (Element action : PluginDescriptor.children(element, "action")) {
                    instance.register(action, (AnAction) ApplicationImpl.newInstance(action.getAttribute("class")));
                }
            }
        }
        return instance;
    }

    public synchronized AnAction getAction(String id) {
        return actions.get(id);
    }

    /** the built-in group with this id, created empty on first use */
    public synchronized DefaultActionGroup getGroup(String id) {
        return (DefaultActionGroup) actions.computeIfAbsent(id, k -> new DefaultActionGroup());
    }

    private void register(Element e, AnAction action) {
        actions.put(e.getAttribute("id"), action);
        for (Element add : PluginDescriptor.children(e, "add-to-group")) {
            getGroup(add.getAttribute("group-id")).add(action);
        }
    }
}
