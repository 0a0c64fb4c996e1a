// Stand-in for the host platform's TypingActionsExtension: how pasted or typed text is formatted in an editor (registered under com.intellij.typingActionsExtension).
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface TypingActionsExtension {
  ExtensionPointName<TypingActionsExtension> EP_NAME = ExtensionPointName.create("com.intellij.typingActionsExtension");

  /** The first registered extension suitable for the editor; else the default one. */
  static @NotNull TypingActionsExtension findForContext(@NotNull Project project, @NotNull Editor editor) {
    for (TypingActionsExtension extension : EP_NAME.getExtensionList()) {
      if (extension.isSuitableContext(project, editor)) return extension;
    }
    return new DefaultTypingActionsExtension();
  }

  boolean isSuitableContext(@NotNull Project project, @NotNull Editor editor);

  /**
   * Formats the text between the offsets as pasted: {@code howtoReformat} is one of the paste settings' modes (1 no reformat,
   * 2 indent the block, 3 indent each line, 4 reformat the block); {@code anchorColumn} is the column the text was put at.
   */
  void format(@NotNull Project project, @NotNull Editor editor, int howtoReformat, int startOffset, int endOffset, int anchorColumn,
              boolean indentBeforeReformat);

  void startPaste(@NotNull Project project, @NotNull Editor editor);

  void endPaste(@NotNull Project project, @NotNull Editor editor);
}
