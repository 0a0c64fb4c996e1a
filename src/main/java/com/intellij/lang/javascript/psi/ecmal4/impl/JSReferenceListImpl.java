/*
 * Gathers the list's expressions by walking its direct children. A child that is itself an
 * expression is taken; otherwise the first expression among that child's own children is taken.
 * This way, a member node carrying type arguments yields its inner reference. JavaScript visitors
 * get their dedicated reference-list callback.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a class's {@code extends} or {@code implements} list: the named types, read from the tree.
 */
public class JSReferenceListImpl extends JSStubElementImpl<JSStubElement<? extends JSReferenceList>> implements JSReferenceList {
  public JSReferenceListImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSReferenceListImpl(@NotNull JSStubElement<? extends JSReferenceList> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /** Each member's expression: the member itself, or the expression that a member node with type arguments holds. */
  @Override
  public JSExpression @NotNull [] getExpressions() {
    List<JSExpression> expressions = new ArrayList<>();
    // Tokens such as commas and keywords contain no expression and are skipped.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // getChildOfType looks only one level down. For a member node written as b.C<T>, it returns
      // that node's first JSExpression child.
      JSExpression expression = child instanceof JSExpression ? (JSExpression)child : PsiTreeUtil.getChildOfType(child, JSExpression.class);
      if (expression != null) expressions.add(expression);
    }
    return expressions.toArray(new JSExpression[0]);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Any other visitor falls back to the generic element visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSReferenceList(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
