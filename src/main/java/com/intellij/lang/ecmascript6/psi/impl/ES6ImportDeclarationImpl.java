package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportDeclarationStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ImportDeclarationStubImpl;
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

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  /** The from clause among the stub's children where the declaration is built from a stub, else among the tree's. */
  @Override
  public @Nullable ES6FromClause getFromClause() {
    return getStubOrPsiChild(ES6StubElementTypes.FROM_CLAUSE);
  }

  /** The module text kept in the stub where the declaration is built from one, else read from the tree. */
  @Override
  public @Nullable String getImportModuleText() {
    return getStub() instanceof ES6ImportDeclarationStubImpl stub ? stub.getImportModuleText() : ES6ImportDeclaration.super.getImportModuleText();
  }
}
