// Stand-in of the IntelliJ Platform: MessageBus (implemented by standin.MessageBusImpl).
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBus {
    <L> L syncPublisher(Topic<L> topic);

    MessageBusConnection connect();

    MessageBusConnection connect(Disposable parentDisposable);
}
