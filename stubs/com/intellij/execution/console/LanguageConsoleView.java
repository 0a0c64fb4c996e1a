// Stand-in for the host platform's LanguageConsoleView: a console with an input editor for a language and a history of what was printed.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A console with an input editor and document for a language, a title and prompt, and a separate
 * viewer of printed history.
 */
public interface LanguageConsoleView extends ConsoleView {
  @NotNull Project getProject();

  @NotNull String getTitle();

  void setTitle(@NotNull String title);

  @NotNull PsiFile getFile();

  @NotNull VirtualFile getVirtualFile();

  @NotNull EditorEx getCurrentEditor();

  @NotNull EditorEx getConsoleEditor();

  @NotNull Document getEditorDocument();

  @NotNull EditorEx getHistoryViewer();

  @NotNull Language getLanguage();

  void setLanguage(@NotNull Language language);

  @Nullable String getPrompt();

  void setPrompt(@Nullable String prompt);

  @NotNull ConsoleViewContentType getPromptAttributes();

  void setPromptAttributes(@NotNull ConsoleViewContentType textAttributes);

  void setInputText(@NotNull String inputText);

  boolean isEditable();

  void setEditable(boolean editable);

  boolean isConsoleEditorEnabled();

  void setConsoleEditorEnabled(boolean enabled);
}
