// Stand-in of the IntelliJ Platform: ReadAction. The stand-in has no write lock, so reads run directly.
package com.intellij.openapi.application;

import java.util.concurrent.Callable;

import standin.NonBlockingReadActionImpl;

import com.intellij.openapi.util.ThrowableComputable;

public abstract class ReadAction<T> {
    public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
        return action.compute();
    }

    public static <T> NonBlockingReadAction<T> nonBlocking(Callable<? extends T> task) {
        return new NonBlockingReadActionImpl<>(task);
    }
}
