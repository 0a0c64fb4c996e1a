/*
 * Binds the imported-binding node kind to ES6ImportedBindingImpl for the PSI tree and to
 * ES6ImportedBindingStubImpl for stubs. The stub is built either from live PSI or from a stub
 * stream. The type also opts its elements out of symbol indexing.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportedBindingImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportedBindingStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ImportedBindingStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ImportedBindingElementType
  extends JSStubElementType<ES6ImportedBindingStub, ES6ImportedBinding> {
  public ES6ImportedBindingElementType() {
    super("IMPORTED_BINDING");
  }

  @Override
  @NotNull
  public ES6ImportedBindingStub createStub(@NotNull final ES6ImportedBinding psi, final StubElement parentStub) {
    return new ES6ImportedBindingStubImpl(psi, parentStub);
  }

  @Override
  @NotNull
  public ES6ImportedBindingStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new ES6ImportedBindingStubImpl(dataStream, parentStub);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    return new ES6ImportedBindingImpl(node);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull final ES6ImportedBinding psi) {
    return false;
  }
}
