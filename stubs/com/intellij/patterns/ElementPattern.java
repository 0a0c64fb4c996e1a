// Stand-in for the host platform's ElementPattern: a test on an object (a PSI element) that may record values in a context.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.Nullable;

public interface ElementPattern<T> {
  default boolean accepts(@Nullable Object o) {
    return accepts(o, new ProcessingContext());
  }

  boolean accepts(@Nullable Object o, ProcessingContext context);
}
