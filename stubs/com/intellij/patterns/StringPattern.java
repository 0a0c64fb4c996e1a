// Stand-in for the host platform's StringPattern: a string that meets all the pattern's conditions.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.Predicate;

public class StringPattern implements ElementPattern<String> {
  private final Predicate<String> myCondition;

  StringPattern() {
    this(s -> true);
  }

  private StringPattern(@NotNull Predicate<String> condition) {
    myCondition = condition;
  }

  public @NotNull StringPattern oneOf(String @NotNull ... values) {
    List<String> list = List.of(values);
    return new StringPattern(myCondition.and(list::contains));
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    return o instanceof String s && myCondition.test(s);
  }
}
