// Stand-in for the host platform's LanguageCodeStyleSettingsProvider: a language's code style defaults, options, samples and custom settings.
package com.intellij.psi.codeStyle;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LanguageCodeStyleSettingsProvider {
  public static final ExtensionPointName<LanguageCodeStyleSettingsProvider> EP_NAME =
    new ExtensionPointName<>("com.intellij.langCodeStyleSettingsProvider");

  public enum SettingsType {
    BLANK_LINES_SETTINGS, SPACING_SETTINGS, WRAPPING_AND_BRACES_SETTINGS, INDENT_SETTINGS, COMMENTER_SETTINGS, LANGUAGE_SPECIFIC
  }

  public abstract @NotNull Language getLanguage();

  public abstract @Nullable String getCodeSample(@NotNull SettingsType settingsType);

  public void customizeSettings(@NotNull CodeStyleSettingsCustomizable consumer, @NotNull SettingsType settingsType) {
  }

  public @Nullable PsiFile createFileFromText(@NotNull Project project, @NotNull String text) {
    return null;
  }

  /** Further languages whose code style pages show these settings; none by default. */
  public @NotNull java.util.List<Language> getApplicableLanguages() {
    return java.util.Collections.emptyList();
  }

  public @Nullable IndentOptionsEditor getIndentOptionsEditor() {
    return null;
  }

  public @Nullable CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    return null;
  }

  public @Nullable CodeStyleConfigurable createConfigurable(@NotNull CodeStyleSettings baseSettings,
                                                            @NotNull CodeStyleSettings modelSettings) {
    return null;
  }

  public int getRightMargin(@NotNull SettingsType settingsType) {
    return settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS ? 30 : -1;
  }

  public boolean usesCommonKeepLineBreaks() {
    return false;
  }

  protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings,
                                   @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
  }

  /** A fresh common settings object of this language, with the language's defaults applied. */
  public @NotNull CommonCodeStyleSettings getDefaultCommonSettings() {
    CommonCodeStyleSettings settings = new CommonCodeStyleSettings(getLanguage());
    // The indent options handed to customizeDefaults are never null in this stub, because each
    // CommonCodeStyleSettings here makes its own.
    customizeDefaults(settings, settings.getIndentOptions());
    return settings;
  }

  public static @Nullable LanguageCodeStyleSettingsProvider forLanguage(@NotNull Language language) {
    for (LanguageCodeStyleSettingsProvider provider : EP_NAME.getExtensionList()) {
      if (provider.getLanguage().equals(language)) return provider;
    }
    return null;
  }

  /** The provider of the language or, failing that, of the nearest base language that has one. */
  public static @Nullable LanguageCodeStyleSettingsProvider findUsingBaseLanguage(@NotNull Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      LanguageCodeStyleSettingsProvider provider = forLanguage(l);
      if (provider != null) return provider;
    }
    return null;
  }
}
