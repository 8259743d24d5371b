// Stand-in of the IntelliJ Platform: the message bus of a project. Publishing calls every
// subscriber of the topic at once, in the order of subscription.
package standin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each topic keeps one flat list of handlers, and this bus has no parent or child buses, so a
 * topic's broadcast direction is ignored here, unlike IntelliJ, where a message published with the
 * default direction also reaches subscribers on child buses.
 */
public class MessageBusImpl implements MessageBus {
    private final Map<Topic<?>, List<Object>> subscribers = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> type = topic.getListenerClass();
        return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            for (Object handler : subscribers.getOrDefault(topic, List.of())) {
                try {
                    method.setAccessible(true);
                    method.invoke(handler, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        });
    }

    @Override
    public MessageBusConnection connect() {
        return new MessageBusConnection() {
            private final List<Runnable> unsubscribes = new ArrayList<>();

            @Override
            public <L> void subscribe(Topic<L> topic, L handler) {
                List<Object> handlers = subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
                handlers.add(handler);
                unsubscribes.add(() -> handlers.remove(handler));
            }

            @Override
            public void dispose() {
                unsubscribes.forEach(Runnable::run);
            }
        };
    }

    @Override
    public MessageBusConnection connect(Disposable parentDisposable) {
        MessageBusConnection connection = connect();
        Disposer.register(parentDisposable, connection);
        return connection;
    }
}
