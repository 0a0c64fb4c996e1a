package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

/**
 * A JavaScript element that has a name: a function, class, variable, property.
 */
public interface JSNamedElement extends PsiNamedElement, JSElement {
  @Override
  @Nullable String getName();

  /** The identifier the name is written in; null where none is. */
  default @Nullable PsiElement getNameIdentifier() {
    ASTNode name = getNode().findChildByType(JSKeywordSets.IDENTIFIER_NAMES);
    return name != null ? name.getPsi() : null;
  }
}
