// Stand-in for the host platform's CodeStyle: the code style settings in force for a file (the defaults here).
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;

import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class CodeStyle {
  private CodeStyle() {
  }

  private static final ThreadLocal<CodeStyleSettings> ourLocalSettings = new ThreadLocal<>();

  public static @NotNull CodeStyleSettings getSettings(@NotNull PsiFile file) {
    CodeStyleSettings localSettings = ourLocalSettings.get();
    return localSettings != null ? localSettings : new CodeStyleSettings();
  }

  /** The project's code style settings. */
  public static @NotNull CodeStyleSettings getSettings(@NotNull Project project) {
    CodeStyleSettings localSettings = ourLocalSettings.get();
    return localSettings != null ? localSettings : new CodeStyleSettings();
  }

  /** The indent size of the file's language, as its indent options give it. */
  public static int getIndentSize(@NotNull PsiFile file) {
    return getIndentOptions(file).INDENT_SIZE;
  }

  public static @NotNull CommonCodeStyleSettings.IndentOptions getIndentOptions(@NotNull PsiFile file) {
    CommonCodeStyleSettings.IndentOptions options = getLanguageSettings(file, file.getLanguage()).getIndentOptions();
    return options != null ? options : new CommonCodeStyleSettings.IndentOptions();
  }

  /** The indent options of the file's language in the project's settings (the defaults where the file gives no language). */
  public static @NotNull CommonCodeStyleSettings.IndentOptions getIndentOptions(@NotNull Project project, @org.jetbrains.annotations.Nullable com.intellij.openapi.vfs.VirtualFile file) {
    CommonCodeStyleSettings.IndentOptions options = null;
    if (file != null && file.getFileType() instanceof com.intellij.openapi.fileTypes.LanguageFileType) {
      options = getSettings(project).getCommonSettings(((com.intellij.openapi.fileTypes.LanguageFileType)file.getFileType()).getLanguage()).getIndentOptions();
    }
    return options != null ? options : new CommonCodeStyleSettings.IndentOptions();
  }

  public static @NotNull CommonCodeStyleSettings getLanguageSettings(@NotNull PsiFile file, @NotNull Language language) {
    return getSettings(file).getCommonSettings(language);
  }

  public static <T extends CustomCodeStyleSettings> @NotNull T getCustomSettings(@NotNull PsiFile file, @NotNull Class<T> customSettingsClass) {
    return getSettings(file).getCustomSettings(customSettingsClass);
  }

  /** Runs the block with the given settings in force for every file (on this thread). */
  public static void runWithLocalSettings(@NotNull Project project, @NotNull CodeStyleSettings localSettings, @NotNull Runnable runnable) {
    CodeStyleSettings previous = ourLocalSettings.get();
    ourLocalSettings.set(localSettings);
    try {
      runnable.run();
    }
    finally {
      ourLocalSettings.set(previous);
    }
  }
}
