/*
 * Links the destructuring-object node kind to JSDestructuringObjectImpl for PSI and to
 * JSDestructuringObjectStubImpl for stubs. createStub builds the stub from PSI, and deserialize
 * builds it from a stub stream. The stub decision is delegated to the variable-statement container
 * rule shared with the other destructuring types.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringObjectImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringObjectStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringObjectElementType extends JSStubElementType<JSDestructuringObjectStubImpl, JSDestructuringObject> {
  public JSDestructuringObjectElementType() {
    super("DESTRUCTURING_OBJECT");
  }

  @Override
  @NotNull
  public JSDestructuringObjectStubImpl createStub(@NotNull final JSDestructuringObject psi, final StubElement parentStub) {
    // The parent stub is handed to the stub constructor, which places the new stub in the tree
    // under it.
    return new JSDestructuringObjectStubImpl(psi, parentStub);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSDestructuringObjectImpl(node);
  }

  @Override
  @NotNull
  public JSDestructuringObjectStubImpl deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSDestructuringObjectStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Gives object patterns the same stubbing as array patterns and destructuring elements, so a
    // change to JSVarStatementElementType affects all three.
    return JSVarStatementElementType.shouldCreateStubForVarContainer(node);
  }
}
