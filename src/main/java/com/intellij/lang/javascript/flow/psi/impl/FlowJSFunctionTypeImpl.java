/*
 * Stub-backed PSI for a Flow function type, adding nothing to JSStubElementImpl beyond
 * implementing FlowJSFunctionType; its stub is a function stub base.
 */
package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.FlowJSFunctionType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a Flow function type node: (x: number) => string, string => void.
 */
public class FlowJSFunctionTypeImpl extends JSStubElementImpl<JSFunctionStubBase<FlowJSFunctionType>> implements FlowJSFunctionType {
  /**
   * Created over the parsed tree.
   */
  public FlowJSFunctionTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Created from its function stub when the tree is not loaded.
   */
  public FlowJSFunctionTypeImpl(@NotNull JSFunctionStubBase<FlowJSFunctionType> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
