// Stand-in of the IntelliJ Platform: the message bus of a project. Publishing calls every
// subscriber of the topic at once, in the order of subscription.
package standin;

import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBusImpl implements MessageBus {
    private final Map<Topic<?>, List<Subscription>> subscribers = new ConcurrentHashMap<>();

    private record Subscription(Connection connection, Object handler) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> type = topic.getListenerClass();
        return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args, topic);
            }
            for (Subscription s : subscribers.getOrDefault(topic, List.of())) {
                try {
                    method.setAccessible(true);
                    method.invoke(s.handler(), args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return defaultValue(method.getReturnType());
        });
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args, Topic<?> topic) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "publisher of " + topic;
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type.isPrimitive() && type != void.class) {
            return type == char.class ? (Object) '\0' : (Object) 0;
        }
        return null;
    }

    @Override
    public MessageBusConnection connect() {
        return new Connection();
    }

    private class Connection implements MessageBusConnection {
        @Override
        public <L> void subscribe(Topic<L> topic, L handler) {
            subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(new Subscription(this, handler));
        }

        @Override
        public void dispose() {
            subscribers.values().forEach(list -> list.removeIf(s -> s.connection() == this));
        }
    }
}
