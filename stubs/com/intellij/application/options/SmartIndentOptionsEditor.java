// Stand-in for the host platform's SmartIndentOptionsEditor: indent options with continuation indent (no page is shown here).
package com.intellij.application.options;

import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import org.jetbrains.annotations.Nullable;

public class SmartIndentOptionsEditor extends IndentOptionsEditor {
  public SmartIndentOptionsEditor() {
    this(null);
  }

  public SmartIndentOptionsEditor(@Nullable LanguageCodeStyleSettingsProvider provider) {
    super(provider);
  }
}
