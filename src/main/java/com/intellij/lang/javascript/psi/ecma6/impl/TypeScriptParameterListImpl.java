/*
 * Gives the TypeScript parameter list its own PSI class; every behaviour comes from the JavaScript
 * parameter list it extends.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.impl.JSParameterListImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of the parameter list of a TypeScript function or signature.
 */
public class TypeScriptParameterListImpl extends JSParameterListImpl {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptParameterListImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from the list's stub and the element type it was stored under.
   */
  public TypeScriptParameterListImpl(@NotNull JSStubElement<JSParameterList> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
