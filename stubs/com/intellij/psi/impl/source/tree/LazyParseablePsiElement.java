// Stand-in for the host platform's LazyParseablePsiElement: a lazily parsed tree node that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LazyParseablePsiElement extends LazyParseableElement implements PsiElement {
  public LazyParseablePsiElement(@NotNull IElementType type, @Nullable CharSequence buffer) {
    super(type, buffer);
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public PsiElement getPsi() {
    return this;
  }

  @Override
  public @NotNull Language getLanguage() {
    return getElementType().getLanguage();
  }

  /** Puts a copy of the new element in this element's place in its parent. */
  @Override
  public PsiElement replace(@NotNull PsiElement newElement) {
    ASTNode copy = newElement.getNode().copyElement();
    getTreeParent().replaceChild(this, copy);
    com.intellij.psi.PsiDocumentManager.treeEdited(copy.getPsi().getContainingFile());
    return copy.getPsi();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType() + ")";
  }
}
