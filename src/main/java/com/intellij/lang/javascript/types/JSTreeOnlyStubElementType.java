package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A stub element type whose nodes are kept in the syntax tree only: it builds no stub, so none is
 * written or read back, and its PSI is the parser definition's generic wrapper.
 */
public class JSTreeOnlyStubElementType<StubT extends JSStubElement<PsiT>, PsiT extends PsiElement> extends JSStubElementType<StubT, PsiT> {
  public JSTreeOnlyStubElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    return false;
  }

  @Override
  public @NotNull StubT createStub(@NotNull PsiT psi, StubElement<?> parentStub) {
    throw new UnsupportedOperationException(getDebugName() + " builds no stub");
  }

  @Override
  public @NotNull StubT deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) {
    throw new UnsupportedOperationException(getDebugName() + " builds no stub");
  }

  @Override
  public PsiT construct(@NotNull ASTNode node) {
    return null;
  }
}
