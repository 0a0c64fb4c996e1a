/*
 * PSI element for a Flow exports declaration that adds no behaviour of its own: it is built from a
 * parsed node or from its stub, and everything else comes from JSStubElementImpl and the
 * FlowJSDeclareExportDeclaration interface.
 */
package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.FlowJSDeclareExportDeclaration;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a Flow declaration of a module's exports: declare export default T; declare module.exports: T;
 */
public class FlowJSDeclareExportDeclarationImpl extends JSStubElementImpl<JSStubElement<FlowJSDeclareExportDeclaration>>
  implements FlowJSDeclareExportDeclaration {
  /**
   * Used when the element is created over the parsed tree.
   */
  public FlowJSDeclareExportDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Used when the element is rebuilt from its stub instead of the tree.
   */
  public FlowJSDeclareExportDeclarationImpl(@NotNull JSStubElement<FlowJSDeclareExportDeclaration> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
