// Stand-in for the host platform's CodeStyleConfigurable: a language's code style settings page.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;

public interface CodeStyleConfigurable extends Configurable {
  void reset(@NotNull CodeStyleSettings settings);

  void apply(@NotNull CodeStyleSettings settings);
}
