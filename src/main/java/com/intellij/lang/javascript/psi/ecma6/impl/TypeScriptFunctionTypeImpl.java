/*
 * Implements the PSI element for a function type written in a type position, adding no behaviour
 * beyond what JSStubElementImpl gives.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionTypeStub;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a function type node: (a: string) => void.
 */
public class TypeScriptFunctionTypeImpl extends JSStubElementImpl<TypeScriptFunctionTypeStub> implements TypeScriptFunctionType {
  public TypeScriptFunctionTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptFunctionTypeImpl(@NotNull TypeScriptFunctionTypeStub stub) {
    // The stub constructor fixes the element type to FUNCTION_TYPE instead of taking it as an
    // argument, so this class serves that one stub type only.
    super(stub, TypeScriptStubElementTypes.FUNCTION_TYPE);
  }
}
