// Stand-in for the YAML plug-in's YAMLLanguageCodeStyleSettingsProvider: YAML's code style defaults (an indent of two spaces).
package org.jetbrains.yaml.formatter;

import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLLanguage;

public class YAMLLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {
  @Override
  public @NotNull Language getLanguage() {
    return YAMLLanguage.INSTANCE;
  }

  @Override
  public @Nullable String getCodeSample(@NotNull SettingsType settingsType) {
    // This stub gives no sample text, while the plug-in shows a YAML sample in the settings
    // preview.
    return null;
  }

  @Override
  protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings, @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
    indentOptions.INDENT_SIZE = 2;
  }
}
