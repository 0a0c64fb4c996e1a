/*
 * Describes how an `export default` assignment is kept in the platform's stub tree and turned back
 * into PSI. The platform calls createStub to build a stub from a parsed element, deserialize to
 * rebuild it from the stored stream, and construct to wrap a syntax node. Each of these only picks
 * the matching implementation class.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportDefaultAssignmentImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportDefaultAssignmentStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ExportDefaultAssignmentStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ExportDefaultAssignmentElementType extends JSStubElementType<ES6ExportDefaultAssignmentStub, ES6ExportDefaultAssignment> {
  public ES6ExportDefaultAssignmentElementType() {
    // The string passed up is the name this element type carries.
    super("EXPORT_DEFAULT_ASSIGNMENT");
  }

  @NotNull
  @Override
  public ES6ExportDefaultAssignmentStub createStub(@NotNull ES6ExportDefaultAssignment psi, StubElement parentStub) {
    return new ES6ExportDefaultAssignmentStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public ES6ExportDefaultAssignmentStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stub's stream constructor does the reading, so what it reads must stay in step with what
    // was written for this stub.
    return new ES6ExportDefaultAssignmentStubImpl(dataStream, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Despite the Nullable mark, this always returns a fresh wrapper, one per call.
    return new ES6ExportDefaultAssignmentImpl(node);
  }
}
