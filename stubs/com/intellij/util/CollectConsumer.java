// Stand-in for the platform's CollectConsumer: a consumer that keeps what it is given, in order.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectConsumer<T> implements Consumer<T> {
  private final List<T> myResult = new ArrayList<>();

  @Override
  public synchronized void consume(T t) {
    myResult.add(t);
  }

  public synchronized @NotNull Collection<T> getResult() {
    return new ArrayList<>(myResult);
  }
}
