/*
 * Stub element type for an import call. createStub builds the stub from the parsed call,
 * deserialize rebuilds it from stored bytes, and construct wraps a syntax node as ES6ImportCall.
 * Unlike most sibling types, createStub declares its parent as StubElement with a bounded wildcard
 * rather than the raw type.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportCallImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportCallStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ImportCallStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ImportCallElementType extends JSStubElementType<ES6ImportCallStub, ES6ImportCall> {
  public ES6ImportCallElementType() {
    super("IMPORT_CALL");
  }

  @NotNull
  @Override
  public ES6ImportCallStub createStub(@NotNull ES6ImportCall psi, StubElement<? extends PsiElement> parentStub) {
    // The parent is forwarded so the new stub is linked beneath it.
    return new ES6ImportCallStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public ES6ImportCallStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Here the parent arrives as the raw StubElement type, unlike the wildcard form used by
    // createStub.
    return new ES6ImportCallStubImpl(dataStream, parentStub);
  }

  @Nullable
  @Override
  public ES6ImportCall construct(@NotNull ASTNode node) {
    return new ES6ImportCallImpl(node);
  }
}
