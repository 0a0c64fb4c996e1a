package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * The base of the function PSI classes (declarations, methods and function expressions).
 */
public abstract class JSFunctionBaseImpl<T extends JSStubElement<? extends JSFunction>> extends JSStubElementImpl<T> implements JSFunction {
  public JSFunctionBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSFunctionBaseImpl(@NotNull T stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /** Adds the names that the function's body reads or writes and that are not declared inside the function. */
  public void addReferencedExternalNames(@NotNull Set<String> names) {
    addExternalNames(names, false);
  }

  /** Adds the names that the function's body assigns and that are not declared inside the function. */
  public void addWrittenExternalNames(@NotNull Set<String> names) {
    addExternalNames(names, true);
  }

  private void addExternalNames(@NotNull Set<String> names, boolean writtenOnly) {
    for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(this, JSReferenceExpression.class)) {
      if (reference.getQualifier() != null || reference.getReferenceName() == null) continue;
      if (writtenOnly && !(reference.getParent() instanceof JSDefinitionExpression)) continue;
      PsiElement resolved = reference.resolve();
      if (resolved == null || !PsiTreeUtil.isAncestor(this, resolved, false)) {
        names.add(reference.getReferenceName());
      }
    }
  }
}
