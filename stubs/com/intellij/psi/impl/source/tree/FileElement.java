// Stand-in for the host platform's FileElement: the root node of a file's plain syntax tree; its PSI is the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class FileElement extends CompositeElement {
  private final CharSequence myText;

  public FileElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type);
    myText = text;
  }

  public @NotNull CharSequence getOriginalText() {
    return myText;
  }

  @Override
  protected PsiElement createPsiNoLock() {
    return null;
  }
}
