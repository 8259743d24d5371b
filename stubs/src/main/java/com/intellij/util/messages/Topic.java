// Stand-in of the IntelliJ Platform: message bus Topic.
package com.intellij.util.messages;

public class Topic<L> {
    private final Class<L> listenerClass;

    public Topic(String displayName, Class<L> listenerClass) {
        // Discards displayName, which the platform's Topic keeps.
        this.listenerClass = listenerClass;
    }

    public static <L> Topic<L> create(String displayName, Class<L> listenerClass) {
        return new Topic<>(displayName, listenerClass);
    }

    public Class<L> getListenerClass() {
        return listenerClass;
    }
}
