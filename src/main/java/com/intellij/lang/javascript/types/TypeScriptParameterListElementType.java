/*
 * Specialises JSParameterListElementType for TypeScript parameter lists, registered as
 * TYPESCRIPT_PARAMETER_LIST. It keeps the inherited JSParameterListStub interface but builds
 * TypeScriptParameterListStubImpl from PSI or from a stream, each time passing the parent stub and
 * this element type. construct returns TypeScriptParameterListImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParameterListImpl;
import com.intellij.lang.javascript.psi.stubs.JSParameterListStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptParameterListStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptParameterListElementType extends JSParameterListElementType {
  public TypeScriptParameterListElementType() {
    super("TYPESCRIPT_PARAMETER_LIST");
  }

  @NotNull
  @Override
  public JSParameterListStub createStub(@NotNull final JSParameterList psi, final StubElement parentStub) {
    return new TypeScriptParameterListStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public JSParameterListStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new TypeScriptParameterListStubImpl(dataStream, parentStub, this);
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptParameterListImpl(node);
  }
}
