// Stand-in of the IntelliJ Platform: the tool windows of a project, one per <toolWindow> of plugin.xml.
package standin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolWindowManagerImpl extends ToolWindowManager {
    private final Map<String, ToolWindowImpl> toolWindows = new LinkedHashMap<>();

    public ToolWindowManagerImpl(Project project) {
        for (Map<String, String> tw : PluginDescriptor.get().toolWindows) {
            toolWindows.put(tw.get("id"), new ToolWindowImpl(project, tw.get("id"), tw.get("factoryClass")));
        }
    }

    @Override
    public ToolWindow getToolWindow(String id) {
        return toolWindows.get(id);
    }

    public Map<String, ToolWindowImpl> getToolWindows() {
        return toolWindows;
    }
}
