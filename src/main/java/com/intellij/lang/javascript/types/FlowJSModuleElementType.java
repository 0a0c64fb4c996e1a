/*
 * Defines the element type for Flow module declarations by reusing the TypeScript module element
 * type and swapping in Flow classes. construct returns FlowJSModuleImpl, while createStub and
 * deserialize return FlowJSModuleStubImpl exposed as TypeScriptModuleStub. Unlike the other Flow
 * element types shown, the stub constructors here receive no element type argument.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.flow.FlowJSModuleStubImpl;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSModuleImpl;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSModuleElementType extends TypeScriptModuleElementType {
  public FlowJSModuleElementType() {
    super("FLOW_MODULE");
  }

  @Override
  public @NotNull TypeScriptModuleStub createStub(@NotNull TypeScriptModule psi, StubElement parentStub) {
    // Any TypeScriptModule PSI is accepted here, and a Flow module stub is always built from it.
    return new FlowJSModuleStubImpl(psi, parentStub);
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new FlowJSModuleImpl(node);
  }

  @Override
  public @NotNull TypeScriptModuleStub deserialize(@NotNull StubInputStream dataStream,
                                                   StubElement parentStub) throws IOException {
    // The stub restores itself from the stream, and an IOException from that read propagates.
    return new FlowJSModuleStubImpl(dataStream, parentStub);
  }
}
