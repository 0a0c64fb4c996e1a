// Stand-in for the host platform's CompositePsiElement: an inner syntax-tree node that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public abstract class CompositePsiElement extends CompositeElement implements PsiElement {
  protected CompositePsiElement(@NotNull IElementType type) {
    super(type);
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

  @Override
  public @NotNull String getText() {
    return super.getText();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType() + ")";
  }

  /** Puts a copy of the new element in this element's place in its parent. */
  @Override
  public PsiElement replace(@NotNull PsiElement newElement) {
    ASTNode copy = newElement.getNode().copyElement();
    getTreeParent().replaceChild(this, copy);
    com.intellij.psi.PsiDocumentManager.treeEdited(copy.getPsi().getContainingFile());
    return copy.getPsi();
  }

  /** Takes this element out of its parent. */
  @Override
  public void delete() {
    com.intellij.psi.PsiFile file = getContainingFile();
    getTreeParent().removeChild(this);
    com.intellij.psi.PsiDocumentManager.treeEdited(file);
  }

  /** Takes the children from first to last, both included, out of this element. */
  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) {
    removeRange(first.getNode(), last.getNode().getTreeNext());
    com.intellij.psi.PsiDocumentManager.treeEdited(getContainingFile());
  }
}
