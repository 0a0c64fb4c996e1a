/*
 * Stub element type for use-namespace directives. It creates the directive's PSI node from an AST
 * node, and builds directive stubs either from a PSI element or from a stub input stream. In both
 * stub paths the element type itself is passed along, so every stub produced here is tied to this
 * type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSUseNamespaceDirectiveImpl;
import com.intellij.lang.javascript.psi.stubs.JSUseNamespaceDirectiveStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSUseNamespaceDirectiveStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class JSUseNamespaceDirectiveType extends JSStubElementType<JSUseNamespaceDirectiveStub, JSUseNamespaceDirective> {

  public JSUseNamespaceDirectiveType() {
    super("USE_NAMESPACE_DIRECTIVE");
  }

  @NotNull
  @Override
  public JSUseNamespaceDirectiveStub createStub(@NotNull final JSUseNamespaceDirective psi, final StubElement parentStub) {
    // Passing this element type lets the stub report which element type produced it, both here and
    // in deserialize.
    return new JSUseNamespaceDirectiveStubImpl(psi, parentStub, this);
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    // The PSI object wraps the node directly, and no stub is involved at this point.
    return new JSUseNamespaceDirectiveImpl(node);
  }

  @NotNull
  @Override
  public JSUseNamespaceDirectiveStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new JSUseNamespaceDirectiveStubImpl(dataStream, parentStub, this);
  }
}
