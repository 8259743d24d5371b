// Stand-in of the IntelliJ Platform: the settings dialog of one registered configurable, with OK,
// Apply (enabled while isModified()) and Cancel.
package standin;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class SettingsDialog extends DialogWrapper {
    private final Configurable configurable;
    private final Timer timer;
    private final Action applyAction = new AbstractAction("Apply") {
        @Override
        public void actionPerformed(ActionEvent e) {
            apply();
        }
    };

    private SettingsDialog(Project project, Configurable configurable) {
        super(project);
        this.configurable = configurable;
        setTitle("Settings: " + configurable.getDisplayName());
        timer = new Timer(300, e -> applyAction.setEnabled(configurable.isModified()));
        init();
    }

    /** opens the registered project configurable of this class; returns after the dialog closed */
    public static void show(Project project, String configurableClass) {
        Configurable configurable;
        try {
            // Only a public constructor taking a Project is used here, while IntelliJ also creates
            // a project configurable through a no-argument constructor.
            configurable = (Configurable) Class.forName(configurableClass).getConstructor(Project.class).newInstance(project);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + configurableClass, e);
        }
        new SettingsDialog(project, configurable).show();
    }

    /** display name of each registered project configurable, by class name */
    public static Map<String, String> registered() {
        Map<String, String> map = new java.util.LinkedHashMap<>();
        for (Map<String, String> c : PluginDescriptor.get().projectConfigurables) {
            map.put(c.get("instance"), c.get("displayName"));
        }
        return map;
    }

    @Override
    protected JComponent createCenterPanel() {
        JComponent component = configurable.createComponent();
        configurable.reset();
        timer.start();
        return component;
    }

    @Override
    protected Action[] createActions() {
        return new Action[]{getOKAction(), applyAction, getCancelAction()};
    }

    private boolean apply() {
        try {
            if (configurable.isModified()) {
                configurable.apply();
            }
            return true;
        } catch (ConfigurationException e) {
            // The error goes to a separate message box with a fixed title here, ignoring the
            // exception's own title, unlike IntelliJ, which shows it inside the settings dialog.
            JOptionPane.showMessageDialog(null, e.getMessage(), "Settings", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    @Override
    protected void doOKAction() {
        if (apply()) {
            super.doOKAction();
        }
    }

    @Override
    public void close(int exitCode) {
        timer.stop();
        if (!isDisposed()) {
            super.close(exitCode);
            configurable.disposeUIResources();
        }
    }
}
