package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of one imported name in the braces of an import declaration.
 */
public class ES6ImportSpecifierImpl extends StubBasedPsiElementBase<ES6ImportSpecifierStub> implements ES6ImportSpecifier {
  public ES6ImportSpecifierImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ImportSpecifierImpl(@NotNull ES6ImportSpecifierStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
