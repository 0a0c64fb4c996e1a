package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * A field of a class or an object type.
 */
public interface JSField extends JSFieldVariable {
  /** The identifier naming the field; null where the name is left out. */
  default @Nullable PsiElement getNameIdentifier() {
    ASTNode name = getNode().findChildByType(JSKeywordSets.IDENTIFIER_NAMES);
    return name != null ? name.getPsi() : null;
  }
}
