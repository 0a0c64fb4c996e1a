package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stub element type whose nodes are kept in the syntax tree only: it builds no stub, so none is
 * written or read back. Its PSI is the one the given factory builds, else the parser definition's generic wrapper.
 */
public class JSTreeOnlyStubElementType<StubT extends JSStubElement<PsiT>, PsiT extends PsiElement> extends JSStubElementType<StubT, PsiT> {
  private final @Nullable Function<ASTNode, ? extends PsiT> myPsiFactory;

  public JSTreeOnlyStubElementType(@NonNls @NotNull String debugName) {
    this(debugName, null);
  }

  public JSTreeOnlyStubElementType(@NonNls @NotNull String debugName, @Nullable Function<ASTNode, ? extends PsiT> psiFactory) {
    super(debugName);
    myPsiFactory = psiFactory;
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
    return myPsiFactory != null ? myPsiFactory.apply(node) : null;
  }
}
