// Stand-in for the host platform's DeferredTargetValue: a value known locally now and on the run target once resolved.
package com.intellij.execution.target.value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DeferredTargetValue<T> implements TargetValue<T> {
  private final Promise<T> myLocalValue;
  private final AsyncPromise<T> myTargetValue = new AsyncPromise<>();

  public DeferredTargetValue(@Nullable T localValue) {
    myLocalValue = Promises.resolvedPromise(localValue);
  }

  public void resolve(@Nullable T valueOnTarget) {
    myTargetValue.setResult(valueOnTarget);
  }


  @Override
  public @NotNull Promise<T> getLocalValue() {
    return myLocalValue;
  }

  @Override
  public @NotNull Promise<T> getTargetValue() {
    return myTargetValue;
  }
}
