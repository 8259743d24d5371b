// Stand-in of the IntelliJ Platform: a tool window: a header (title and title actions) over the
// tabs of its contents. The factory fills it the first time it is shown.
package standin;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ToolWindowImpl implements ToolWindow, ContentManager {
    private final Project project;
    private final String id;
    private final String factoryClass;
    private boolean initialized;
    private final List<Content> contents = new ArrayList<>();
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JPanel header = new JPanel(new BorderLayout());
    private final JTabbedPane tabs = new JTabbedPane();

    public ToolWindowImpl(Project project, String id, String factoryClass) {
        this.project = project;
        this.id = id;
        this.factoryClass = factoryClass;
        JLabel title = new JLabel(" " + id + " ");
        title.setFont(title.getFont().deriveFont(java.awt.Font.BOLD));
        header.add(title, BorderLayout.WEST);
        header.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.GRAY));
        panel.add(header, BorderLayout.NORTH);
        panel.add(tabs, BorderLayout.CENTER);
        panel.setVisible(false);
        DataContexts.register(panel, dataId -> com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.getName().equals(dataId) ? project : null);
    }

    private void ensureContent() {
        if (!initialized) {
            initialized = true;
            ((ToolWindowFactory) ApplicationImpl.newInstance(factoryClass)).createToolWindowContent(project, this);
        }
    }

    public String getId() {
        return id;
    }

    @Override
    public ContentManager getContentManager() {
        return this;
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void show(Runnable runnable) {
        ensureContent();
        panel.setVisible(true);
        if (panel.getParent() != null) {
            panel.getParent().revalidate();
        }
        if (runnable != null) {
            SwingUtilities.invokeLater(runnable);
        }
    }

    @Override
    public void hide(Runnable runnable) {
        panel.setVisible(false);
        if (runnable != null) {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public boolean isVisible() {
        return panel.isVisible();
    }

    @Override
    public void setTitleActions(List<? extends AnAction> actions) {
        DefaultActionGroup group = new DefaultActionGroup();
        actions.forEach(group::add);
        ActionToolbarImpl toolbar = new ActionToolbarImpl("ToolwindowTitle", group, true);
        toolbar.setTargetComponent(panel);
        BorderLayout layout = (BorderLayout) header.getLayout();
        if (layout.getLayoutComponent(BorderLayout.EAST) != null) {
            header.remove(layout.getLayoutComponent(BorderLayout.EAST));
        }
        header.add(toolbar, BorderLayout.EAST);
        header.revalidate();
    }

    // ContentManager

    @Override
    public void addContent(Content content) {
        contents.add(content);
        tabs.addTab(content.getDisplayName(), content.getComponent());
    }

    @Override
    public Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    @Override
    public void setSelectedContent(Content content) {
        int index = contents.indexOf(content);
        if (index >= 0) {
            tabs.setSelectedIndex(index);
        }
    }

    @Override
    public boolean removeAllContents(boolean dispose) {
        // The dispose flag is ignored here, so removed contents are never disposed, unlike the
        // IntelliJ Platform, which disposes each removed content when the flag is true.
        contents.clear();
        tabs.removeAll();
        return true;
    }

    @Override
    public ContentFactory getFactory() {
        // The isLockable argument is ignored and the content answers only its component and
        // display name, unlike the IntelliJ Platform, whose created content keeps that flag as its
        // pinnable state.
        return (component, displayName, isLockable) -> new Content() {
            @Override
            public JComponent getComponent() {
                return component;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
    }
}
