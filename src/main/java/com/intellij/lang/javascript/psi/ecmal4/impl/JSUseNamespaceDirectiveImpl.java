/*
 * Directive PSI that can be backed by a stub or by a parsed node. It extends the platform's
 * StubBasedPsiElementBase directly and adds no behaviour of its own.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective;
import com.intellij.lang.javascript.psi.stubs.JSUseNamespaceDirectiveStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a use namespace directive.
 */
public class JSUseNamespaceDirectiveImpl extends StubBasedPsiElementBase<JSUseNamespaceDirectiveStub> implements JSUseNamespaceDirective {
  /**
   * Used when the directive comes from the parsed tree.
   */
  public JSUseNamespaceDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Used when the directive comes from its stub, without parsing the file.
   */
  public JSUseNamespaceDirectiveImpl(@NotNull JSUseNamespaceDirectiveStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
