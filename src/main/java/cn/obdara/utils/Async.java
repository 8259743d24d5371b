/*
 * Runs read-only work off the UI thread through the platform's non-blocking read actions and hands
 * each result to a consumer on the UI thread. All runRead overloads end in the four-argument one,
 * and every submission shares one static thread pool.
 */
package cn.obdara.utils;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.PreDestroy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.CancellablePromise;

/**
 * The pool keeps one thread until 100 tasks are queued, then grows to ten threads. With ten busy
 * threads and a full queue, the 111th pending task runs on the thread that submitted it.
 */
public final class Async {
    // 创建一个ArrayBlockingQueue，容量为100
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(1,
            10,
            5,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(100),
            new ThreadPoolExecutor.CallerRunsPolicy());

    static {
        // No instance exists to run dispose, so an idle pool thread ends by itself after the
        // keep-alive and a later read starts a new one.
        ((ThreadPoolExecutor) EXECUTOR).allowCoreThreadTimeOut(true);
    }

    @NotNull
    public static <R> CancellablePromise<R> runRead(@NotNull Project project, @NotNull Callable<R> background) {
        // The no-op consumer drops the result, but the returned promise still completes with it.
        return runRead(project, background, ModalityState.defaultModalityState(), data -> {
        });
    }
    @NotNull
    public static <R> CancellablePromise<R> runRead(@NotNull Project project, @NotNull Callable<R> background, @NotNull Consumer<R> consumer) {
        return runRead(project, background, ModalityState.defaultModalityState(), consumer);
    }
    @NotNull
    public static <R> CancellablePromise<R> runRead(@NotNull Project project, @NotNull Callable<R> background, @NotNull ModalityState state, @NotNull Consumer<R> consumer) {
        // inSmartMode holds the work until indexing finishes, and finishOnUiThread passes the
        // result to the consumer under the given modality state.
        return ReadAction.nonBlocking(background)
                .inSmartMode(project)
                .finishOnUiThread(state, consumer)
                .submit(EXECUTOR);
    }

    @PreDestroy
    public void dispose() {
        // shutdown lets queued tasks finish, and the caller-runs policy then discards later
        // submissions instead of running them.
        EXECUTOR.shutdown();
    }


    private Async() {
    }
}
