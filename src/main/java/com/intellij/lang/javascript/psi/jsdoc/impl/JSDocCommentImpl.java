package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a documentation comment.
 */
public class JSDocCommentImpl extends ASTWrapperPsiElement implements JSDocComment {
  public JSDocCommentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull IElementType getTokenType() {
    return getNode().getElementType();
  }
}
