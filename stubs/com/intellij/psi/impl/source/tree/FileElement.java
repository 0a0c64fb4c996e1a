// Stand-in for the host platform's FileElement: the root node of a file's plain syntax tree; its PSI is the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.FileASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;

public class FileElement extends CompositeElement implements FileASTNode {
  private final CharSequence myText;

  public FileElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type);
    myText = text;
  }

  /** The table that shares the texts of this tree's leaves; here each text is kept as it is. */
  public @NotNull CharTable getCharTable() {
    return text -> text;
  }

  public @NotNull CharSequence getOriginalText() {
    return myText;
  }

  @Override
  protected PsiElement createPsiNoLock() {
    return null;
  }
}
