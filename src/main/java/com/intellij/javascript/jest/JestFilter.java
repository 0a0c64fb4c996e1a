package com.intellij.javascript.jest;

import com.intellij.execution.filters.Filter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks the " PASS " and " FAIL " labels jest prints before each test file it ran.
 */
public class JestFilter implements Filter {
  @Override
  public @Nullable Result applyFilter(@NotNull String line, int entireLength) {
    String trimmed = line.stripLeading();
    int labelStart = line.length() - trimmed.length();
    if (!trimmed.startsWith("PASS ") && !trimmed.startsWith("FAIL ")) {
      return null;
    }
    int lineStart = entireLength - line.length();
    return new Result(lineStart + labelStart, lineStart + labelStart + 4, null);
  }
}
