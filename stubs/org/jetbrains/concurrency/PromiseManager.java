// Stand-in for the platform utilities' PromiseManager: loads a value per host object and keeps its promise in the host's one Promise field.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;

public abstract class PromiseManager<HOST, VALUE> {
  private final Field myField;

  protected PromiseManager(@NotNull Class<HOST> ownerClass) {
    Field found = null;
    for (Field field : ownerClass.getDeclaredFields()) {
      if (Promise.class.isAssignableFrom(field.getType())) {
        found = field;
        break;
      }
    }
    if (found == null) {
      throw new IllegalArgumentException(ownerClass + " has no Promise field");
    }
    found.setAccessible(true);
    myField = found;
  }

  /** Whether a loaded value can be given out again; it is loaded anew otherwise. */
  public boolean isUpToDate(@NotNull HOST host, @NotNull VALUE value) {
    return true;
  }

  public abstract @NotNull Promise<VALUE> load(@NotNull HOST host);

  @SuppressWarnings("unchecked")
  public final @NotNull Promise<VALUE> get(@NotNull HOST host) {
    synchronized (host) {
      try {
        Promise<VALUE> promise = (Promise<VALUE>)myField.get(host);
        if (promise != null) {
          Promise.State state = promise.getState();
          if (state == Promise.State.PENDING) {
            return promise;
          }
          if (state == Promise.State.SUCCEEDED) {
            VALUE value = promise.blockingGet(0, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (value != null && isUpToDate(host, value)) {
              return promise;
            }
          }
        }
        promise = load(host);
        myField.set(host, promise);
        return promise;
      }
      catch (IllegalAccessException | java.util.concurrent.TimeoutException | java.util.concurrent.ExecutionException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
