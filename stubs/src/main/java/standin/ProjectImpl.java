// Stand-in of the IntelliJ Platform: a project opened on a folder, with its services (from
// plugin.xml, plus unregistered standin.* classes) and its message bus.
package standin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;

import java.io.File;

public class ProjectImpl implements Project {
    private final File baseDir;
    private final ServiceContainer services;
    private final MessageBus messageBus = new MessageBusImpl();
    private volatile boolean disposed;

    public ProjectImpl(File baseDir) {
        this.baseDir = baseDir.getAbsoluteFile();
        String key = getName() + "-" + Integer.toHexString(getBasePath().hashCode());
        this.services = new ServiceContainer(PluginDescriptor.get().projectServices, this,
                new File(new File(ServiceContainer.configDir(), "projects"), key));
        ApplicationImpl.getInstance().projectOpened(this);
    }

    @Override
    public String getName() {
        return baseDir.getName();
    }

    @Override
    public String getBasePath() {
        return baseDir.getPath().replace(File.separatorChar, '/');
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return services.getService(serviceClass);
    }

    @Override
    public MessageBus getMessageBus() {
        return messageBus;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /** writes the state files of this project's services */
    public void save() {
        services.save();
    }

    /** closes the project: writes its state, then disposes what was registered under it */
    public void close() {
        if (disposed) {
            return;
        }
        save();
        ApplicationImpl.getInstance().projectClosed(this);
        Disposer.dispose(this);
    }

    @Override
    public void dispose() {
        disposed = true;
    }
}
