/*
 * Links destructuring parameters to JSDestructuringParameterImpl and
 * JSDestructuringParameterStubImpl. Unlike the other destructuring types here, it does not
 * override shouldCreateStub, so that decision falls to JSStubElementType.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringParameterImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringParameterStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringParameterElementType extends
                                                       JSStubElementType<JSDestructuringParameterStubImpl, JSDestructuringParameter> {

  public JSDestructuringParameterElementType() {
    super("DESTRUCTURING_PARAMETER");
  }

  @NotNull
  @Override
  public JSDestructuringParameterStubImpl createStub(@NotNull final JSDestructuringParameter psi, final StubElement parentStub) {
    // Builds the stub from the parameter's PSI, with the parent stub for its place in the tree.
    return new JSDestructuringParameterStubImpl(psi, parentStub);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    // Construction ignores context: every node of this kind becomes a
    // JSDestructuringParameterImpl.
    return new JSDestructuringParameterImpl(node);
  }

  @Override
  @NotNull
  public JSDestructuringParameterStubImpl deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads the stub back from the stream, which is the counterpart of createStub.
    return new JSDestructuringParameterStubImpl(dataStream, parentStub);
  }
}
