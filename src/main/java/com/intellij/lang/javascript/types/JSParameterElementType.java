/*
 * Binds plain JavaScript parameters to JSParameterImpl in the syntax tree and to
 * JSParameterStubImpl in the stub tree. createStub builds the stub from a parameter's PSI when the
 * stub tree is built, and deserialize rebuilds it from a stub input stream. Both pass this element
 * type, so the stub reports this type as its own.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSParameterImpl;
import com.intellij.lang.javascript.psi.stubs.JSParameterStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSParameterStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/**
 * Element type of function parameters: plain JavaScript parameters get their PSI and stubs here; the dialects give their own.
 */
public class JSParameterElementType extends JSStubElementType<JSParameterStub, JSParameter> {
  public JSParameterElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public @NotNull JSParameterStub createStub(@NotNull JSParameter psi, StubElement parentStub) {
    // The new stub is attached under parentStub, keeping the parameter in place beneath its
    // enclosing stub.
    return new JSParameterStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull JSParameterStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Rebuilds the stub from stored data instead of PSI. It yields the same class as createStub,
    // bound to the same type.
    return new JSParameterStubImpl(dataStream, parentStub, this);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Called for each parameter node of this type to give it its PSI wrapper.
    return new JSParameterImpl(node);
  }
}
