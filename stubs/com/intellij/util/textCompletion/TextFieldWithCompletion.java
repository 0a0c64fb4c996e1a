// Stand-in for the host platform's TextFieldWithCompletion: an editor text field whose completion comes from a provider.
package com.intellij.util.textCompletion;

import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;

public class TextFieldWithCompletion extends EditorTextField {
  private final TextCompletionProvider myProvider;

  public TextFieldWithCompletion(@NotNull Project project, @NotNull TextCompletionProvider provider, @NotNull String value,
                                 boolean oneLineMode, boolean autoPopup, boolean forceAutoPopup) {
    myProvider = provider;
    setText(value);
  }

  public @NotNull TextCompletionProvider getProvider() {
    return myProvider;
  }
}
