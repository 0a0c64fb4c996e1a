package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportDeclarationStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of an export declaration: export { a, b as c } from "m", export * from "m", export var x.
 */
public class ES6ExportDeclarationImpl extends StubBasedPsiElementBase<ES6ExportDeclarationStub> implements ES6ExportDeclaration {
  public ES6ExportDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ExportDeclarationImpl(@NotNull ES6ExportDeclarationStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
