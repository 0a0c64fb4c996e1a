package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportDeclarationStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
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

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public ES6ExportSpecifier @NotNull [] getExportSpecifiers() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ES6ExportSpecifier.class).toArray(new ES6ExportSpecifier[0]);
  }

  /** The from clause among the stub's children where the declaration is built from a stub, else among the tree's. */
  @Override
  public @Nullable ES6FromClause getFromClause() {
    return getStubOrPsiChild(ES6StubElementTypes.FROM_CLAUSE);
  }
}
