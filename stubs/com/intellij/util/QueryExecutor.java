// Stand-in for the host platform's QueryExecutor: one contributor to a search, given its parameters and the result processor.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface QueryExecutor<Result, Param> {
  boolean execute(@NotNull Param queryParameters, @NotNull Processor<? super Result> consumer);
}
