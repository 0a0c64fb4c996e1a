package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportDeclarationStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

  @Override
  public ES6ExportSpecifier @NotNull [] getExportSpecifiers() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ES6ExportSpecifier.class).toArray(new ES6ExportSpecifier[0]);
  }

  @Override
  public @Nullable ES6FromClause getFromClause() {
    return PsiTreeUtil.getChildOfType(this, ES6FromClause.class);
  }
}
