/*
 * Stub element type for TypeScript export assignments, registered as EXPORT_ASSIGNMENT directly on
 * JSStubElementType. When a file is indexed, createStub records the assignment as a stub. When
 * stored stubs load, deserialize rebuilds it. On the full-parse path, construct creates
 * TypeScriptExportAssignmentImpl from the AST node. Both stub constructors receive this element
 * type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptExportAssignmentImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExportAssignmentStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptExportAssignmentStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptExportAssignmentElementType
  extends JSStubElementType<TypeScriptExportAssignmentStub, TypeScriptExportAssignment> {
  public TypeScriptExportAssignmentElementType() {
    super("EXPORT_ASSIGNMENT");
  }

  @NotNull
  @Override
  public TypeScriptExportAssignmentStub createStub(@NotNull final TypeScriptExportAssignment psi, final StubElement parentStub) {
    // The stub is taken from the PSI at index time, so what it captures is what later lookups see
    // without reparsing.
    return new TypeScriptExportAssignmentStubImpl(psi, parentStub, this);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptExportAssignmentImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptExportAssignmentStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stream constructor must consume exactly the fields the stub wrote, in the same order.
    return new TypeScriptExportAssignmentStubImpl(dataStream, parentStub, this);
  }
}
