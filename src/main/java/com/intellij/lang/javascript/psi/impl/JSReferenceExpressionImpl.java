package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.queue.JSResolveLock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSReferenceExpressionImpl extends JSExpressionImpl implements JSReferenceExpression {
  public JSReferenceExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSReferenceExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable JSExpression getQualifier() {
    ASTNode first = getNode().getFirstChildNode();
    return first != null && first.getPsi() instanceof JSExpression expression ? expression : null;
  }

  @Override
  public boolean isElvis() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.ELVIS) return true;
    }
    return false;
  }

  @Override
  public @Nullable PsiElement getReferenceNameElement() {
    for (ASTNode child = getNode().getLastChildNode(); child != null; child = child.getTreePrev()) {
      if (JSKeywordSets.IDENTIFIER_NAMES.contains(child.getElementType())) return child.getPsi();
    }
    return null;
  }

  /** The qualifier of a reference expression node (the part before the dot), read from the tree alone. */
  public static @Nullable ASTNode getQualifierNode(@NotNull ASTNode node) {
    ASTNode first = node.getFirstChildNode();
    return first != null && first.getPsi() instanceof JSExpression ? first : null;
  }

  /** The name token of a reference expression node (its last identifier), read from the tree alone. */
  public static @Nullable ASTNode getNameElement(@NotNull ASTNode node) {
    for (ASTNode child = node.getLastChildNode(); child != null; child = child.getTreePrev()) {
      if (JSKeywordSets.IDENTIFIER_NAMES.contains(child.getElementType())) return child;
    }
    return null;
  }

  /** The referenced name of a reference expression node, read from the tree alone. */
  public static @Nullable String getReferenceName(@NotNull ASTNode node) {
    for (ASTNode child = node.getLastChildNode(); child != null; child = child.getTreePrev()) {
      if (JSKeywordSets.IDENTIFIER_NAMES.contains(child.getElementType())) return child.getText();
    }
    return null;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    return JSDialectSpecificHandlersFactory.forElement(this).createReferenceExpressionResolver(this, false).resolve(this, incompleteCode);
  }

  /** Resolves the reference for a resolve queue; the lock is marked done however resolving ends, so threads waiting on it go on. */
  public ResolveResult @NotNull [] doMultiResolve(boolean incompleteCode, @NotNull JSResolveLock lock) {
    try {
      return multiResolve(incompleteCode);
    }
    finally {
      lock.complete();
    }
  }
}
