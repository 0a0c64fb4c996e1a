// Stand-in for the host platform's LeafPsiElement: a token that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class LeafPsiElement extends LeafElement implements PsiElement {
  public LeafPsiElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type, text);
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

  public @NotNull IElementType getTokenType() {
    return getElementType();
  }

  @Override
  public @NotNull String getText() {
    return getChars().toString();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return "PsiElement(" + getElementType() + ")";
  }

  /** Puts a copy of the new element in this token's place in its parent. */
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
}
