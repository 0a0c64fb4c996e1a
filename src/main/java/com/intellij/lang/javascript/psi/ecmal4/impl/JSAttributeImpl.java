/*
 * Backs an attribute with either a parsed tree node or a stub. All of its behaviour comes from
 * JSStubElementImpl and the JSAttribute interface.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.stubs.JSAttributeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of an attribute of a declaration: [Name(key = value)].
 */
public class JSAttributeImpl extends JSStubElementImpl<JSAttributeStub> implements JSAttribute {
  /**
   * Built from the parsed tree.
   */
  public JSAttributeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, so the element can exist without the file being parsed.
   */
  public JSAttributeImpl(@NotNull JSAttributeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
