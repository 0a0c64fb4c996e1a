/*
 * Shared base for class declaration PSI, backed by either a tree node or any JS stub. Subclasses
 * supply the class behaviour.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the PSI of class declarations.
 */
public abstract class JSClassBase extends JSStubElementImpl<JSStubElement<?>> implements JSClass {
  /**
   * Used when the class comes from the parsed tree.
   */
  protected JSClassBase(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Used when the class comes from its stub.
   */
  protected JSClassBase(@NotNull JSStubElement<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
