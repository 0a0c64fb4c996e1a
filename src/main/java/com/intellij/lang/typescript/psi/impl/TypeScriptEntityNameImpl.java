package com.intellij.lang.typescript.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.stubs.TypeScriptEntityNameStub;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of an entity name: the qualified name of an import-equals declaration, import x = A.B.C.
 */
public class TypeScriptEntityNameImpl extends StubBasedPsiElementBase<TypeScriptEntityNameStub> implements TypeScriptEntityName {
  public TypeScriptEntityNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptEntityNameImpl(@NotNull TypeScriptEntityNameStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
