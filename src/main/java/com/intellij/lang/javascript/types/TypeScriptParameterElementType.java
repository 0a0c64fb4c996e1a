/*
 * Specialises JSParameterElementType for TypeScript parameters under the debug name
 * TYPESCRIPT_PARAMETER. It swaps in TypeScriptParameterImpl for PSI and
 * TypeScriptParameterStubImpl for stubs, while the inherited JSParameterStub and JSParameter types
 * stay the declared ones. It also narrows symbol indexing through shouldIndexSymbol.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParameterImpl;
import com.intellij.lang.javascript.psi.stubs.JSParameterStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptParameterStubImpl;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptParameterElementType extends JSParameterElementType {
  public TypeScriptParameterElementType() {
    super("TYPESCRIPT_PARAMETER");
  }

  @Override
  @NotNull
  public JSParameterStub createStub(@NotNull final JSParameter psi, final StubElement parentStub) {
    return new TypeScriptParameterStubImpl(psi, parentStub);
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptParameterImpl(node);
  }

  @Override
  @NotNull
  public JSParameterStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new TypeScriptParameterStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull JSParameter psi) {
    return TypeScriptPsiUtil.isFieldParameter(psi);
  }
}
