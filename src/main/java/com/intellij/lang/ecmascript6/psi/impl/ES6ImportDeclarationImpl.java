package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportDeclarationStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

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
}
