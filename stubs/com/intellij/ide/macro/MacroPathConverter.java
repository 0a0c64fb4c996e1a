// Stand-in for the host platform's MacroPathConverter: turns the paths macros expand to into another system's form.
package com.intellij.ide.macro;

import org.jetbrains.annotations.NotNull;

public interface MacroPathConverter {
  @NotNull String convertPath(@NotNull String path);
}
