// Stand-in for the host platform's CollectionQuery: a query over a collection already found.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionQuery<T> implements Query<T> {
  private final Collection<T> myCollection;

  public CollectionQuery(@NotNull Collection<T> collection) {
    myCollection = collection;
  }

  @Override
  public boolean forEach(@NotNull Processor<? super T> consumer) {
    for (T t : myCollection) {
      if (!consumer.process(t)) return false;
    }
    return true;
  }

  @Override
  public @NotNull Collection<T> findAll() {
    return new ArrayList<>(myCollection);
  }
}
