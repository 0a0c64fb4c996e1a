// Stand-in for the host platform's CodeStyleSettings: all languages' code styles (the host's defaults here, no settings pages).
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class CodeStyleSettings {
  public @NotNull CommonCodeStyleSettings getCommonSettings(@NotNull Language language) {
    return new CommonCodeStyleSettings(language);
  }
}
