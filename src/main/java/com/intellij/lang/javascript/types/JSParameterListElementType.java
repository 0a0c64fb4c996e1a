/*
 * Binds plain JavaScript parameter lists to JSParameterListImpl in the syntax tree and to
 * JSParameterListStubImpl in the stub tree. createStub builds the stub from the list's PSI, and
 * deserialize rebuilds it from a stub input stream, both under the given parent stub. Each passes
 * this element type, so a stub made either way reports the same type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSParameterListImpl;
import com.intellij.lang.javascript.psi.stubs.JSParameterListStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSParameterListStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/**
 * Element type of function parameter lists: plain JavaScript lists get their PSI and stubs here; the dialects give their own.
 */
public class JSParameterListElementType extends JSStubElementType<JSParameterListStub, JSParameterList> {
  public JSParameterListElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public @NotNull JSParameterListStub createStub(@NotNull JSParameterList psi, StubElement parentStub) {
    // The stub hangs under parentStub, normally the stub of the function the list belongs to.
    return new JSParameterListStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull JSParameterListStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reading stored data yields the same stub class as building from PSI does, bound to the same
    // type.
    return new JSParameterListStubImpl(dataStream, parentStub, this);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Gives each parameter list node this PSI class; a dialect element type overriding construct
    // supplies its own.
    return new JSParameterListImpl(node);
  }
}
