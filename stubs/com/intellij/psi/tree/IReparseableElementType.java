// Stand-in for the host platform's IReparseableElementType: a lazily parsed element type whose node the editor may
// reparse alone after a change inside it.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IReparseableElementType extends ILazyParseableElementType {
  public IReparseableElementType(@NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  public IReparseableElementType(@NotNull String debugName, @Nullable Language language, boolean register) {
    super(debugName, language, register);
  }

  /** Whether [newText] parses to one node of this type, so that [currentNode] alone can be reparsed. */
  public boolean isReparseable(@NotNull ASTNode currentNode, @NotNull CharSequence newText, @NotNull Language fileLanguage,
                               @NotNull Project project) {
    return false;
  }
}
