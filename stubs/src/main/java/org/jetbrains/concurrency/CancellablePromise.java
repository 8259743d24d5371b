// Stand-in of the IntelliJ Platform: CancellablePromise (implemented by standin.NonBlockingReadActionImpl).
package org.jetbrains.concurrency;

import java.util.concurrent.Future;

/**
 * Extends only Future; the platform's also extends Promise.
 */
public interface CancellablePromise<T> extends Future<T> {
}
