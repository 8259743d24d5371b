// Stand-in of the IntelliJ Platform: data providers attached to Swing components. The context of a
// component asks the providers of it and its ancestors; the project falls back to the open one.
package standin;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public final class DataContexts {
    private static final String KEY = "standin.DataProvider";

    private DataContexts() {
    }

    public static void register(JComponent component, DataContext provider) {
        component.putClientProperty(KEY, provider);
    }

    public static DataContext of(Component component) {
        return dataId -> {
            for (Component c = component; c != null; c = c instanceof JPopupMenu p ? p.getInvoker() : c.getParent()) {
                if (c instanceof JComponent jc && jc.getClientProperty(KEY) instanceof DataContext provider) {
                    Object data = provider.getData(dataId);
                    if (data != null) {
                        return data;
                    }
                }
            }
            return fallback(dataId);
        };
    }

    /** the project of the last opened project when nothing in the component tree names one */
    private static Object fallback(String dataId) {
        if (CommonDataKeys.PROJECT.getName().equals(dataId)) {
            List<Project> projects = ApplicationImpl.getInstance().getOpenProjects();
            return projects.isEmpty() ? null : projects.get(projects.size() - 1);
        }
        return null;
    }
}
