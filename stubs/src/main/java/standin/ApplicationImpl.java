// Stand-in of the IntelliJ Platform: the application. Created once: reads plugin.xml, creates the
// application components (initComponent), and writes all state files at JVM exit.
package standin;

import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public class ApplicationImpl implements Application {
    private static ApplicationImpl instance;

    private final ServiceContainer services;
    private final List<Project> projects = new CopyOnWriteArrayList<>();
    private List<LineMarkerProvider> lineMarkerProviders;

    private ApplicationImpl() {
        services = new ServiceContainer(PluginDescriptor.get().applicationServices, null, ServiceContainer.configDir());
    }

    public static synchronized ApplicationImpl getInstance() {
        if (instance == null) {
            instance = new ApplicationImpl();
            instance.init();
        }
        return instance;
    }

    private void init() {
        Runtime.getRuntime().addShutdownHook(new Thread(this::saveAll, "stand-in state writer"));
        for (String name : PluginDescriptor.get().applicationComponents) {
            ((BaseComponent) newInstance(name)).initComponent();
        }
    }

    public static Object newInstance(String className) {
        try {
            var c = Class.forName(className).getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return services.getService(serviceClass);
    }

    @Override
    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLater(Runnable runnable, ModalityState state) {
        // The modality state is ignored, and the runnable goes straight onto the Swing queue. The
        // platform holds it until that modality state is current.
        SwingUtilities.invokeLater(runnable);
    }

    public synchronized List<LineMarkerProvider> getLineMarkerProviders() {
        if (lineMarkerProviders == null) {
            lineMarkerProviders = new ArrayList<>();
            for (String name : PluginDescriptor.get().lineMarkerProviders) {
                lineMarkerProviders.add((LineMarkerProvider) newInstance(name));
            }
        }
        return lineMarkerProviders;
    }

    public List<Project> getOpenProjects() {
        return projects;
    }

    void projectOpened(Project project) {
        projects.add(project);
    }

    void projectClosed(Project project) {
        projects.remove(project);
    }

    /** writes the state files of the application and of every open project */
    public void saveAll() {
        services.save();
        for (Project project : projects) {
            ((ProjectImpl) project).save();
        }
    }
}
