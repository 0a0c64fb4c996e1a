// Stand-in for the platform utilities' AsyncValueLoader: loads a value once on request and keeps it until reset.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

public abstract class AsyncValueLoader<T> {
  private volatile Promise<T> myPromise;

  /** The value's promise, loading it on the first call after creation or reset. */
  public final @NotNull Promise<T> get() {
    Promise<T> promise = myPromise;
    if (promise == null) {
      synchronized (this) {
        promise = myPromise;
        if (promise == null) {
          AsyncPromise<T> result = new AsyncPromise<>();
          myPromise = result;
          Promise<T> loaded = load(result);
          // a load that answers with another promise hands its outcome on to the kept one
          if (loaded != result) {
            loaded.onSuccess(result::setResult);
            loaded.onError(result::setError);
          }
          promise = result;
          if (isCancelOnReject()) {
            result.onError(error -> {
              synchronized (this) {
                if (myPromise == result) myPromise = null;
              }
            });
          }
        }
      }
    }
    return promise;
  }

  public final void reset() {
    myPromise = null;
  }

  public final boolean isLoaded() {
    Promise<T> promise = myPromise;
    return promise != null && promise.getState() == Promise.State.SUCCEEDED;
  }

  protected abstract @NotNull Promise<T> load(@NotNull AsyncPromise<T> result);

  /** True when a rejected load is forgotten, so the next request loads again. */
  protected boolean isCancelOnReject() {
    return false;
  }
}
