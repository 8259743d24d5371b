// Stand-in of the IntelliJ Platform: NonBlockingReadAction (implemented by standin.NonBlockingReadActionImpl).
package com.intellij.openapi.application;

import com.intellij.openapi.project.Project;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.concurrency.CancellablePromise;

public interface NonBlockingReadAction<T> {
    NonBlockingReadAction<T> inSmartMode(Project project);

    NonBlockingReadAction<T> finishOnUiThread(ModalityState state, Consumer<? super T> uiThreadAction);

    CancellablePromise<T> submit(Executor backgroundThreadExecutor);
}
