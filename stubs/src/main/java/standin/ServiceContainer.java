// Stand-in of the IntelliJ Platform: the services of the application or of one project. A
// service is created once, on first request; a PersistentStateComponent gets loadState from its
// JSON state file at creation (if the file exists), and save() writes getState() back.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceContainer {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Set<String> registered;
    private final Project project;
    private final File stateDir;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    public ServiceContainer(Set<String> registered, Project project, File stateDir) {
        this.registered = registered;
        this.project = project;
        this.stateDir = stateDir;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> cls) {
        Object service = services.get(cls);
        if (service != null) {
            return (T) service;
        }
        if (!registered.contains(cls.getName()) && !cls.getName().startsWith("standin.")) {
            return null;
        }
        try {
            service = create(cls);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + cls.getName(), e);
        }
        services.put(cls, service);
        if (service instanceof PersistentStateComponent<?> component) {
            load(component);
        }
        return (T) service;
    }

    private Object create(Class<?> impl) throws ReflectiveOperationException {
        if (project != null) {
            for (Constructor<?> c : impl.getDeclaredConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isAssignableFrom(project.getClass())) {
                    c.setAccessible(true);
                    return c.newInstance(project);
                }
            }
        }
        Constructor<?> c = impl.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private File stateFile(Object component) {
        return new File(stateDir, component.getClass().getAnnotation(State.class).name() + ".json");
    }

    /** the state is read as the class of the fresh component's getState() */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void load(PersistentStateComponent component) {
        File file = stateFile(component);
        if (!file.isFile()) {
            return;
        }
        try {
            component.loadState(GSON.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), component.getState().getClass()));
        } catch (Exception e) {
            System.err.println("stand-in: cannot load state " + file + ": " + e);
        }
    }

    /** writes the state of every created PersistentStateComponent */
    public void save() {
        List<Object> list;
        synchronized (this) {
            list = new ArrayList<>(services.values());
        }
        for (Object service : list) {
            if (!(service instanceof PersistentStateComponent<?> component)) {
                continue;
            }
            File file = stateFile(service);
            try {
                Files.createDirectories(stateDir.toPath());
                // A null getState() is written as the JSON text null here, whereas IntelliJ saves
                // nothing for a component whose getState() returns null.
                Files.writeString(file.toPath(), GSON.toJson(component.getState()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                System.err.println("stand-in: cannot save state " + file + ": " + e);
            }
        }
    }

    public static File configDir() {
        return new File(System.getProperty("standin.config", System.getProperty("user.home") + File.separator + ".standin-config"));
    }

}
