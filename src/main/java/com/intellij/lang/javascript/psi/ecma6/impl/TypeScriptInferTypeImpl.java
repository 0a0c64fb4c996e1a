/*
 * Implements the PSI element for an infer type, the infer U form in a conditional type. It adds
 * nothing to the inherited stub element behaviour beyond its two constructors.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptInferTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of an infer type node.
 */
public class TypeScriptInferTypeImpl extends JSStubElementImpl<TypeScriptInferTypeStub> implements TypeScriptInferType {
  public TypeScriptInferTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The caller supplies the element type for the stub form.
   */
  public TypeScriptInferTypeImpl(@NotNull TypeScriptInferTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
