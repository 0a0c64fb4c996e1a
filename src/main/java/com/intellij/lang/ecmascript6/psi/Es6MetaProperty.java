package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface Es6MetaProperty extends JSExpression {
  /** The property name after the dot ({@code target} of {@code new.target}, {@code meta} of {@code import.meta}). */
  default @Nullable PsiElement getNameIdentifier() {
    ASTNode[] names = getNode().getChildren(JSKeywordSets.IDENTIFIER_NAMES);
    ASTNode name = names.length > 1 ? names[names.length - 1] : null;
    return name != null ? name.getPsi() : null;
  }
}
