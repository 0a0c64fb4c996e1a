// Stand-in for the host platform's LanguageFileType: a text file type of one language.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class LanguageFileType implements FileType {
  private final Language myLanguage;
  private final boolean mySecondary;

  protected LanguageFileType(@NotNull Language language) {
    this(language, false);
  }

  protected LanguageFileType(@NotNull Language language, boolean secondary) {
    myLanguage = language;
    mySecondary = secondary;
  }

  public final @NotNull Language getLanguage() {
    return myLanguage;
  }

  public boolean isSecondary() {
    return mySecondary;
  }

  @Override
  public final boolean isBinary() {
    return false;
  }

  @Override
  public @NotNull String getDisplayName() {
    return myLanguage.getDisplayName();
  }

  @Override
  public @Nullable Icon getIcon() {
    return null;
  }

  @Override
  public String toString() {
    return getName();
  }
}
