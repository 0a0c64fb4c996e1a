// Stand-in for the host platform's CodeStyle: the code style settings in force for a file (the defaults here).
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;

import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public final class CodeStyle {
  private CodeStyle() {
  }

  public static @NotNull CodeStyleSettings getSettings(@NotNull PsiFile file) {
    return new CodeStyleSettings();
  }

  public static @NotNull CommonCodeStyleSettings getLanguageSettings(@NotNull PsiFile file, @NotNull Language language) {
    return new CommonCodeStyleSettings(language);
  }
}
