// Stand-in of the IntelliJ Platform: MessageBusConnection.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

/** disposing the connection ends its subscriptions */
public interface MessageBusConnection extends Disposable {
    <L> void subscribe(Topic<L> topic, L handler);
}
