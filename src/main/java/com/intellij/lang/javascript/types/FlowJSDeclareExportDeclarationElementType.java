/*
 * Defines the stub element type for Flow declare-export declarations, which links the three forms
 * such a node takes: the parsed AST node, its PSI wrapper and the stub stored in the index. The
 * platform calls construct to wrap a parsed node, createStub to build a stub from existing PSI,
 * and deserialize to rebuild a stub from stored bytes.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSDeclareExportDeclarationImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.FlowJSDeclareExportDeclaration;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.FlowJSDeclareExportDeclarationStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSDeclareExportDeclarationElementType extends JSStubElementType<JSStubElement<FlowJSDeclareExportDeclaration>, FlowJSDeclareExportDeclaration> {

  public FlowJSDeclareExportDeclarationElementType() {
    // This fixed string is passed to the superclass as the element type's name.
    super("DECLARE_EXPORT_DECLARATION");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new FlowJSDeclareExportDeclarationImpl(node);
  }

  @Override
  public @NotNull JSStubElement<FlowJSDeclareExportDeclaration> createStub(@NotNull FlowJSDeclareExportDeclaration psi, StubElement parentStub) {
    // Passing this links the new stub to this element type.
    return new FlowJSDeclareExportDeclarationStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull JSStubElement<FlowJSDeclareExportDeclaration> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stub constructor reads its own data from dataStream, and any IOException from a
    // truncated or unreadable stream reaches the caller.
    return new FlowJSDeclareExportDeclarationStubImpl(dataStream, parentStub, this);
  }
}
