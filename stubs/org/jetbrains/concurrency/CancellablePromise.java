// Stand-in for the platform utilities' CancellablePromise: a promise that is also a future and can be cancelled.
package org.jetbrains.concurrency;

import java.util.concurrent.Future;

public interface CancellablePromise<T> extends Promise<T>, Future<T> {
}
