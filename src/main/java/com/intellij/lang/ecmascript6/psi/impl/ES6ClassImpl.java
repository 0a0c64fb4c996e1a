package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of an ES6 class declaration.
 */
public class ES6ClassImpl extends StubBasedPsiElementBase<ES6ClassStub> implements ES6Class {
  public ES6ClassImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ClassImpl(@NotNull ES6ClassStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable JSFunction getConstructor() {
    for (JSFunction function : PsiTreeUtil.getChildrenOfTypeAsList(this, JSFunction.class)) {
      if (function.getKind() == JSFunction.FunctionKind.CONSTRUCTOR) return function;
    }
    return null;
  }
}
