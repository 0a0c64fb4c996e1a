// Stand-in for the host platform's CodeStyleSettings: all languages' code styles (the host's defaults here, no settings pages).
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeStyleSettings {
  private final Map<Language, CommonCodeStyleSettings> myCommonSettings = new ConcurrentHashMap<>();
  private final Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new ConcurrentHashMap<>();
  private final CommonCodeStyleSettings.IndentOptions myOtherIndentOptions = new CommonCodeStyleSettings.IndentOptions();

  /** The language's settings, created once with the defaults of the provider registered for it or its base language. */
  public @NotNull CommonCodeStyleSettings getCommonSettings(@NotNull Language language) {
    return myCommonSettings.computeIfAbsent(language, l -> {
      LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.findUsingBaseLanguage(l);
      return provider != null ? provider.getDefaultCommonSettings() : new CommonCodeStyleSettings(l);
    });
  }

  /** The custom settings of the class, created once by the registered provider that makes them (or by their (CodeStyleSettings) constructor). */
  @SuppressWarnings("unchecked")
  public <T extends CustomCodeStyleSettings> @NotNull T getCustomSettings(@NotNull Class<T> settingsClass) {
    return (T)myCustomSettings.computeIfAbsent(settingsClass, c -> {
      for (LanguageCodeStyleSettingsProvider provider : LanguageCodeStyleSettingsProvider.EP_NAME.getExtensionList()) {
        CustomCodeStyleSettings settings = provider.createCustomSettings(this);
        if (settings != null && settings.getClass() == settingsClass) return settings;
      }
      try {
        return settingsClass.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("No code style settings of " + settingsClass.getName(), e);
      }
    });
  }

  /** The indent size of the file type's language (its common settings' indent options), 4 for other file types. */
  public int getIndentSize(@org.jetbrains.annotations.Nullable com.intellij.openapi.fileTypes.FileType fileType) {
    if (fileType instanceof com.intellij.openapi.fileTypes.LanguageFileType) {
      CommonCodeStyleSettings.IndentOptions options =
        getCommonSettings(((com.intellij.openapi.fileTypes.LanguageFileType)fileType).getLanguage()).getIndentOptions();
      if (options != null) return options.INDENT_SIZE;
    }
    return 4;
  }

  /** The indent options of files that no language's settings cover. */
  public @NotNull CommonCodeStyleSettings.IndentOptions getIndentOptions() {
    return myOtherIndentOptions;
  }

  /** The right margin of the language's code; the host's default of 120 columns here, for every language. */
  public int getRightMargin(@org.jetbrains.annotations.Nullable Language language) {
    return 120;
  }

  /** A copy: each language's common settings and each custom settings object copied field by field. */
  public @NotNull CodeStyleSettings copy() {
    CodeStyleSettings copy = new CodeStyleSettings();
    myCommonSettings.forEach((language, settings) -> copyFields(settings, copy.getCommonSettings(language)));
    myCustomSettings.forEach((settingsClass, settings) -> copyFields(settings, copy.getCustomSettings(settings.getClass())));
    return copy;
  }

  private static void copyFields(@NotNull Object from, @NotNull Object to) {
    for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (java.lang.reflect.Field field : c.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        if (!java.lang.reflect.Modifier.isPublic(modifiers) || java.lang.reflect.Modifier.isStatic(modifiers) ||
            java.lang.reflect.Modifier.isFinal(modifiers)) continue;
        try {
          field.set(to, field.get(from));
        }
        catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }
}
