package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportDeclarationStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of an import declaration: import a, { b as c } from "m".
 */
public class ES6ImportDeclarationImpl extends StubBasedPsiElementBase<ES6ImportDeclarationStub> implements ES6ImportDeclaration {
  public ES6ImportDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ImportDeclarationImpl(@NotNull ES6ImportDeclarationStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable ES6FromClause getFromClause() {
    return PsiTreeUtil.getChildOfType(this, ES6FromClause.class);
  }
}
