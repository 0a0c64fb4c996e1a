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

  /** How {@link #split} treats the elements that match: AROUND puts each in a group of its own between the groups before and after it. */
  public enum Split {AROUND}

  public @NotNull JBIterable<E> filter(@NotNull com.intellij.openapi.util.Condition<? super E> condition) {
    List<E> result = new ArrayList<>();
    for (E item : myItems) {
      if (condition.value(item)) result.add(item);
    }
    return new JBIterable<>(result);
  }

  /** The groups between matching elements (empty ones included), each match a group of its own. */
  public @NotNull JBIterable<JBIterable<E>> split(@NotNull Split mode, @NotNull com.intellij.openapi.util.Condition<? super E> separator) {
    List<JBIterable<E>> groups = new ArrayList<>();
    List<E> current = new ArrayList<>();
    for (E item : myItems) {
      if (separator.value(item)) {
        groups.add(new JBIterable<>(current));
        groups.add(new JBIterable<>(List.of(item)));
        current = new ArrayList<>();
      }
      else {
        current.add(item);
      }
    }
    groups.add(new JBIterable<>(current));
    return new JBIterable<>(groups);
  }

  public boolean isEmpty() {
    return !myItems.iterator().hasNext();
  }

  public boolean isNotEmpty() {
    return !isEmpty();
  }

  public @NotNull JBIterable<E> take(int count) {
    List<E> result = new ArrayList<>();
    for (E item : myItems) {
      if (result.size() == count) break;
      result.add(item);
    }
    return new JBIterable<>(result);
  }

  public int size() {
    int size = 0;
    for (E ignored : myItems) size++;
    return size;
  }

  /** The first item; null where there is none. */
  public E first() {
    Iterator<E> iterator = myItems.iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }
}
