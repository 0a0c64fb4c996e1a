// Stand-in for the host platform's UniqueNameGenerator: the first of name, name1, name2, ... that the validator accepts.
package com.intellij.util.text;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

public final class UniqueNameGenerator {
  private UniqueNameGenerator() {
  }

  public static @NotNull String generateUniqueName(@NotNull String defaultName, @NotNull Condition<? super String> validator) {
    if (validator.value(defaultName)) return defaultName;
    for (int i = 1; ; i++) {
      String candidate = defaultName + i;
      if (validator.value(candidate)) return candidate;
    }
  }

  /** The first of prefix+name+suffix, prefix+name+1+suffix, ... that none of the existing names equals. */
  public static @NotNull String generateUniqueName(@NotNull String defaultName, @NotNull String prefix, @NotNull String suffix,
                                                   @NotNull java.util.Collection<String> existingNames) {
    return generateUniqueName(prefix + defaultName, candidate -> !existingNames.contains(candidate + suffix)) + suffix;
  }
}
