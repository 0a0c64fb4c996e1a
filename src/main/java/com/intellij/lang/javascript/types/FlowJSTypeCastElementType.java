/*
 * Defines the element type for Flow type casts. It uses the concrete classes FlowJSTypeCastImpl
 * and FlowJSTypeCastStubImpl as its type parameters, so no interface stands between them.
 * construct, createStub and deserialize cover the node, PSI and stored-stub forms.
 * shouldCreateStub makes stub creation depend on a check on the node.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSTypeCastImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.impl.FlowJSTypeCastStubImpl;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSTypeCastElementType extends JSStubElementType<FlowJSTypeCastStubImpl, FlowJSTypeCastImpl> {

  public FlowJSTypeCastElementType() {
    // This fixed string names the element type to its superclass.
    super("TYPE_CAST");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new FlowJSTypeCastImpl(node);
  }

  @Override
  public @NotNull FlowJSTypeCastStubImpl createStub(@NotNull FlowJSTypeCastImpl psi, StubElement parentStub) {
    // The concrete stub is built from the PSI and linked to this element type.
    return new FlowJSTypeCastStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull FlowJSTypeCastStubImpl deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stub reads its data from the stream, and an IOException from that read propagates.
    return new FlowJSTypeCastStubImpl(dataStream, parentStub, this);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // StubTreeUtil.checkParentStubShouldCreate decides for the node. When it returns false, the
    // cast gets no stub.
    return StubTreeUtil.checkParentStubShouldCreate(node);
  }
}
