/*
 * Defines the element type for Flow function type annotations. It maps parsed nodes to
 * FlowJSFunctionTypeImpl and builds FlowJSFunctionTypeStubImpl from PSI or from a stored stream.
 * It also overrides shouldCreateStub, so whether a node of this type gets a stub depends on a
 * check made on the node rather than being the default.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.flow.FlowJSFunctionTypeStubImpl;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.ecma6.FlowJSFunctionType;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSFunctionTypeElementType extends JSFunctionElementTypeBase<JSFunctionStubBase<FlowJSFunctionType>, FlowJSFunctionType> {

  public FlowJSFunctionTypeElementType() {
    super("FLOW_FUNCTION_TYPE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new FlowJSFunctionTypeImpl(node);
  }

  @Override
  public @NotNull JSFunctionStubBase<FlowJSFunctionType> createStub(@NotNull FlowJSFunctionType psi, StubElement parentStub) {
    // The stub is created from the PSI and linked to this element type.
    return new FlowJSFunctionTypeStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull JSFunctionStubBase<FlowJSFunctionType> deserialize(@NotNull StubInputStream dataStream,
                                                                    StubElement parentStub) throws IOException {
    // Reading is delegated to the stub constructor, which consumes the stream.
    return new FlowJSFunctionTypeStubImpl(dataStream, parentStub, this);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // The decision is handed to StubTreeUtil.checkParentStubShouldCreate with the node itself.
    // When that check returns false, no stub is made for this node.
    return StubTreeUtil.checkParentStubShouldCreate(node);
  }
}
