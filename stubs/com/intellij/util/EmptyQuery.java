// Stand-in for the host platform's EmptyQuery: a query that finds nothing.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public class EmptyQuery<R> implements Query<R> {
  private static final EmptyQuery<?> EMPTY_QUERY_INSTANCE = new EmptyQuery<>();

  @Override
  public boolean forEach(@NotNull Processor<? super R> consumer) {
    return true;
  }

  @SuppressWarnings("unchecked")
  public static <T> @NotNull Query<T> getEmptyQuery() {
    return (Query<T>)EMPTY_QUERY_INSTANCE;
  }
}
