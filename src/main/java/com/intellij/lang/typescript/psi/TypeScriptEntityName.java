package com.intellij.lang.typescript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPsiReferenceElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a entity name node.
 */
public interface TypeScriptEntityName extends JSElement, JSPsiReferenceElement {
  /** The declarations the dotted name stands for: its first part among the declarations around it, each next one inside the previous. */
  @Override
  ResolveResult @NotNull [] multiResolve(boolean incompleteCode);

  /** The last part of the dotted name ({@code C} of {@code A.B.C}). */
  @Override
  default @Nullable PsiElement getReferenceNameElement() {
    ASTNode[] names = getNode().getChildren(com.intellij.psi.tree.TokenSet.create(JSTokenTypes.IDENTIFIER));
    return names.length > 0 ? names[names.length - 1].getPsi() : null;
  }

  @Override
  default @Nullable String getReferenceName() {
    PsiElement name = getReferenceNameElement();
    return name != null ? name.getText() : null;
  }
}
