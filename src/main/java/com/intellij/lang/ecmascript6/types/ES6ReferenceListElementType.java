/*
 * Maps this reference-list node kind to ES6ReferenceListImpl for PSI and to
 * ES6ReferenceListStubImpl for stubs. Stubs are made from PSI or read from a stream, and both
 * paths give the stub this element type. The registered name is ES6_EXTENDS_LIST.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ReferenceListStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ReferenceListStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ReferenceListElementType
  extends JSStubElementType<ES6ReferenceListStub, ES6ReferenceList> {

  public ES6ReferenceListElementType() {
    super("ES6_EXTENDS_LIST");
  }

  @Override
  @NotNull
  public ES6ReferenceListStub createStub(@NotNull final ES6ReferenceList psi, final StubElement parentStub) {
    // Passing this makes the stub report this element type, the same as stubs made in deserialize.
    return new ES6ReferenceListStubImpl(psi, parentStub, this);
  }

  @Override
  @NotNull
  public ES6ReferenceListStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // The fields must be read in the order they were written, or stub loading fails.
    return new ES6ReferenceListStubImpl(dataStream, parentStub, this);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    // The result is typed as PsiElement, but the object built is always an ES6ReferenceListImpl.
    return new ES6ReferenceListImpl(node);
  }
}
