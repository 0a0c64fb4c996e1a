/*
 * Stub-backed PSI for a Flow maybe type, adding nothing to JSStubElementImpl beyond implementing
 * FlowJSMaybeType.
 */
package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.FlowJSMaybeType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a Flow maybe type node: ?T.
 */
public class FlowJSMaybeTypeImpl extends JSStubElementImpl<JSStubElement<FlowJSMaybeType>> implements FlowJSMaybeType {
  /**
   * Created over the parsed tree.
   */
  public FlowJSMaybeTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Created from its stub when the tree is not loaded.
   */
  public FlowJSMaybeTypeImpl(@NotNull JSStubElement<FlowJSMaybeType> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
