// Stand-in for the host platform's UnixSeparatorsMacro: $UnixSeparators(path)$; without its argument it expands to nothing.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnixSeparatorsMacro extends Macro {
  @Override
  public @NotNull String getName() {
    return "UnixSeparators";
  }

  @Override
  public @Nullable String expand(@NotNull DataContext dataContext) {
    return null;
  }
}
