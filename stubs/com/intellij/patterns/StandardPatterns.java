// Stand-in for the host platform's StandardPatterns: starting points for patterns on plain values, and their combinations.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

public class StandardPatterns {
  public static @NotNull StringPattern string() {
    return new StringPattern();
  }

  /** Accepts what any of the patterns accepts. */
  @SafeVarargs
  public static <E> @NotNull ElementPattern<E> or(ElementPattern<? extends E> @NotNull ... patterns) {
    return new ElementPattern<>() {
      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        for (ElementPattern<? extends E> pattern : patterns) {
          if (pattern.accepts(o, context)) return true;
        }
        return false;
      }
    };
  }

  /** Accepts what the pattern does not. */
  public static <E> @NotNull ElementPattern<E> not(@NotNull ElementPattern<E> pattern) {
    return new ElementPattern<>() {
      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        return !pattern.accepts(o, context);
      }
    };
  }
}
