// Stand-in for the host platform's PatternCondition: one named condition of a pattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.Nullable;

public abstract class PatternCondition<T> {
  private final String myDebugMethodName;

  public PatternCondition(@Nullable String debugMethodName) {
    myDebugMethodName = debugMethodName;
  }

  public abstract boolean accepts(T t, ProcessingContext context);

  @Override
  public String toString() {
    return myDebugMethodName;
  }
}
