package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptSingleTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a single type node.
 */
public class TypeScriptSingleTypeImpl extends StubBasedPsiElementBase<TypeScriptSingleTypeStub> implements TypeScriptSingleType {
  public TypeScriptSingleTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptSingleTypeImpl(@NotNull TypeScriptSingleTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
