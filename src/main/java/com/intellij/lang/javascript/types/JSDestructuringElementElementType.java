/*
 * Generic element type for destructuring elements, parameterized by PSI type. Subclasses can reuse
 * it under another debug name through the protected constructor. Stubs built from PSI and those
 * read back from a stream are both tagged with the JSStubElementTypes.DESTRUCTURING_ELEMENT
 * constant, whatever the instance. construct always builds a JSDestructuringElementImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringElementImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringElementStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDestructuringElementElementType<PsiT extends JSDestructuringElement> extends
                                                                     JSStubElementType<JSDestructuringElementStubImpl<PsiT>, PsiT> {

  public JSDestructuringElementElementType() {
    // The public constructor fixes the debug name, while subclasses supply their own through the
    // protected one.
    this("DESTRUCTURING_ELEMENT");
  }

  protected JSDestructuringElementElementType(String debugName) {
    super(debugName);
  }

  @Override
  @NotNull
  public JSDestructuringElementStubImpl<PsiT> createStub(@NotNull PsiT psi, StubElement<? extends PsiElement> parentStub) {
    // Passes the same element-type constant that deserialize passes, so stubs created here and
    // stubs read from a stream carry one type.
    return new JSDestructuringElementStubImpl<>(psi, parentStub, JSStubElementTypes.DESTRUCTURING_ELEMENT, 0);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSDestructuringElementImpl<>(node);
  }

  @Override
  @NotNull
  public JSDestructuringElementStubImpl<PsiT> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub)
    throws IOException {
    // The stream constructor takes no trailing numeric argument, unlike the one used in
    // createStub.
    return new JSDestructuringElementStubImpl<>(dataStream, parentStub, JSStubElementTypes.DESTRUCTURING_ELEMENT);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Uses the same container rule as the array and object destructuring types.
    return JSVarStatementElementType.shouldCreateStubForVarContainer(node);
  }
}
