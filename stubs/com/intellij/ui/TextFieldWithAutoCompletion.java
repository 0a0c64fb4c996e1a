// Stand-in for the host platform's TextFieldWithAutoCompletion: an editor text field whose completion variants come from a provider.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextFieldWithAutoCompletion<T> extends EditorTextField {
  private final Project myProject;
  private final TextFieldWithAutoCompletionListProvider<T> myProvider;

  /**
   * showCompletionHint is ignored here; the platform shows a hint that completion is available.
   */
  public TextFieldWithAutoCompletion(@Nullable Project project, @NotNull TextFieldWithAutoCompletionListProvider<T> provider,
                                     boolean showCompletionHint, @Nullable String text) {
    myProject = project;
    myProvider = provider;
    if (text != null) setText(text);
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public @NotNull TextFieldWithAutoCompletionListProvider<T> getProvider() {
    return myProvider;
  }
}
