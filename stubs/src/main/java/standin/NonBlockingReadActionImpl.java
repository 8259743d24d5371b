// Stand-in of the IntelliJ Platform: a non-blocking read action. The work runs on the given
// executor (the stand-in is always in smart mode), the finish runs on the event thread.
package standin;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.NonBlockingReadAction;
import com.intellij.openapi.project.Project;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.jetbrains.concurrency.CancellablePromise;

public class NonBlockingReadActionImpl<T> implements NonBlockingReadAction<T> {
    private final Callable<? extends T> task;
    private Consumer<? super T> uiAction;

    public NonBlockingReadActionImpl(Callable<? extends T> task) {
        this.task = task;
    }

    @Override
    public NonBlockingReadAction<T> inSmartMode(Project project) {
        return this;
    }

    /**
     * The modality state is ignored and the finish goes straight to SwingUtilities.invokeLater,
     * even while a modal dialog is open, where IntelliJ waits for that modality.
     */
    @Override
    public NonBlockingReadAction<T> finishOnUiThread(ModalityState state, Consumer<? super T> uiThreadAction) {
        this.uiAction = uiThreadAction;
        return this;
    }

    @Override
    public CancellablePromise<T> submit(Executor executor) {
        Promise<T> promise = new Promise<>();
        executor.execute(() -> {
            try {
                // The task runs without a read lock and is never restarted by a write action here,
                // unlike IntelliJ, which runs it in a read action and restarts it when a write
                // action starts.
                T result = task.call();
                SwingUtilities.invokeLater(() -> {
                    try {
                        uiAction.accept(result);
                        promise.complete(result);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        promise.completeExceptionally(t);
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
                promise.completeExceptionally(t);
            }
        });
        return promise;
    }

    static class Promise<T> extends CompletableFuture<T> implements CancellablePromise<T> {
    }
}
