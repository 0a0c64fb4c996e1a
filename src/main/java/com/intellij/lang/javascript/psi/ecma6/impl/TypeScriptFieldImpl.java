/*
 * PSI for a field of a TypeScript class, built from a tree node or a variable stub, with all its
 * behaviour inherited from the variable base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a field of a TypeScript class ({@code x?: number = 1}).
 */
public class TypeScriptFieldImpl extends JSVariableBaseImpl<JSVariableStub<TypeScriptField>, TypeScriptField> implements TypeScriptField {
  public TypeScriptFieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The stub-backed form lets the field be used without parsing its file.
   */
  public TypeScriptFieldImpl(@NotNull JSVariableStub<TypeScriptField> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
