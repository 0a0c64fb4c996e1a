// Stand-in for the host platform's Query: the results of a search, run when asked.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;

public interface Query<T> {
  boolean forEach(@NotNull Processor<? super T> consumer);

  /** How many elements the query finds. */
  default int count() {
    return findAll().size();
  }

  default @NotNull Collection<T> findAll() {
    Collection<T> result = new ArrayList<>();
    forEach(t -> {
      result.add(t);
      return true;
    });
    return result;
  }

  /** The first result, or null when there is none; the search stops there. */
  default @org.jetbrains.annotations.Nullable T findFirst() {
    Object[] first = new Object[1];
    forEach(t -> {
      first[0] = t;
      return false;
    });
    //noinspection unchecked
    return (T)first[0];
  }

  default @NotNull Query<T> filtering(@NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    return consumer -> forEach(t -> !condition.value(t) || consumer.process(t));
  }

  default <R> @NotNull Query<R> mapping(@NotNull Function<? super T, ? extends R> mapper) {
    return consumer -> forEach(t -> consumer.process(mapper.fun(t)));
  }
}
