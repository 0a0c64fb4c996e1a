// Stand-in for the host platform's IndentOptionsEditor: the indent options part of a code style page (no page is shown here).
package com.intellij.application.options;

import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import org.jetbrains.annotations.Nullable;

public class IndentOptionsEditor {
  private final @Nullable LanguageCodeStyleSettingsProvider myProvider;

  public IndentOptionsEditor() {
    this(null);
  }

  public IndentOptionsEditor(@Nullable LanguageCodeStyleSettingsProvider provider) {
    myProvider = provider;
  }

  protected @Nullable LanguageCodeStyleSettingsProvider getProvider() {
    return myProvider;
  }
}
