// Stand-in for the host platform's JBIterable: a lazily filtered sequence.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JBIterable<E> implements Iterable<E> {
  private final Iterable<E> myItems;

  protected JBIterable(@NotNull Iterable<E> items) {
    myItems = items;
  }

  public static <E> @NotNull JBIterable<E> from(@NotNull Iterable<E> items) {
    return new JBIterable<>(items);
  }

  public <T> @NotNull JBIterable<T> filter(@NotNull Class<T> type) {
    List<T> result = new ArrayList<>();
    for (E item : myItems) {
      if (type.isInstance(item)) result.add(type.cast(item));
    }
    return new JBIterable<>(result);
  }

  @Override
  public @NotNull Iterator<E> iterator() {
    return myItems.iterator();
  }
}
