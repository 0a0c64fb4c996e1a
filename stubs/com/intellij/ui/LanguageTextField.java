// Stand-in for the host platform's LanguageTextField: an editor text field holding text of one language.
package com.intellij.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageTextField extends EditorTextField {
  private final @Nullable Language myLanguage;
  private final @Nullable Project myProject;
  private final boolean myOneLineMode;

  /**
   * Here the language and project are only stored; the platform's field builds a document of that
   * language for highlighting.
   */
  public LanguageTextField(@Nullable Language language, @Nullable Project project, @NotNull String value, boolean oneLineMode) {
    myLanguage = language;
    myProject = project;
    myOneLineMode = oneLineMode;
    setText(value);
  }

  public @Nullable Language getLanguage() {
    return myLanguage;
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public boolean isOneLineMode() {
    return myOneLineMode;
  }
}
