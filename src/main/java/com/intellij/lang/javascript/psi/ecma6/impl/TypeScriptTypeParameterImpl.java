package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterStub;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a type parameter of a generic declaration: T extends U = V.
 */
public class TypeScriptTypeParameterImpl extends StubBasedPsiElementBase<TypeScriptTypeParameterStub> implements TypeScriptTypeParameter {
  public TypeScriptTypeParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptTypeParameterImpl(@NotNull TypeScriptTypeParameterStub stub) {
    super(stub, TypeScriptStubElementTypes.TYPE_PARAMETER);
  }
}
