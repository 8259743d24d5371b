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
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceContainer {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Map<String, String> registered;
    private final Project project;
    private final File stateDir;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    public ServiceContainer(Map<String, String> registered, Project project, File stateDir) {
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
        String impl = registered.get(cls.getName());
        if (impl == null && cls.getName().startsWith("standin.")) {
            impl = cls.getName();
        }
        if (impl == null) {
            return null;
        }
        try {
            service = create(Class.forName(impl, true, cls.getClassLoader()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + impl, e);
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
        State state = component.getClass().getAnnotation(State.class);
        return state == null ? null : new File(stateDir, state.name() + ".json");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void load(PersistentStateComponent component) {
        File file = stateFile(component);
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            Type type = stateType(component);
            Object state = GSON.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), type);
            if (state != null) {
                component.loadState(state);
            }
        } catch (Exception e) {
            System.err.println("stand-in: cannot load state " + file + ": " + e);
        }
    }

    private static Type stateType(PersistentStateComponent<?> component) {
        for (Class<?> c = component.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType p && p.getRawType() == PersistentStateComponent.class
                        && p.getActualTypeArguments()[0] instanceof Class<?> arg) {
                    return arg;
                }
            }
        }
        Object state = component.getState();
        return state == null ? Object.class : state.getClass();
    }

    /** writes the state of every created PersistentStateComponent */
    public void save() {
        List<Object> list;
        synchronized (this) {
            list = new ArrayList<>(services.values());
        }
        for (Object service : list) {
            File file = stateFile(service);
            if (!(service instanceof PersistentStateComponent<?> component) || file == null) {
                continue;
            }
            try {
                Object state = component.getState();
                if (state == null) {
                    continue;
                }
                Files.createDirectories(stateDir.toPath());
                Files.writeString(file.toPath(), GSON.toJson(state, stateType(component)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                System.err.println("stand-in: cannot save state " + file + ": " + e);
            }
        }
    }

    public static File configDir() {
        return new File(System.getProperty("standin.config", System.getProperty("user.home") + File.separator + ".standin-config"));
    }

}
