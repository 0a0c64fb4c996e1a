package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeParameterStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of the key parameter of a mapped type: the K in keyof T of [K in keyof T]: V.
 */
public class TypeScriptMappedTypeParameterImpl extends StubBasedPsiElementBase<TypeScriptMappedTypeParameterStub> implements TypeScriptMappedTypeParameter {
  public TypeScriptMappedTypeParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptMappedTypeParameterImpl(@NotNull TypeScriptMappedTypeParameterStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
