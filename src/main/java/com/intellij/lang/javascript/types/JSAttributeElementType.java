/*
 * Defines the stub element type for attributes, which builds PSI elements from AST nodes and
 * builds stubs from PSI or stub streams. It does not override shouldCreateStub, so the inherited
 * rule decides which attributes are stubbed.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSAttributeImpl;
import com.intellij.lang.javascript.psi.stubs.JSAttributeStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSAttributeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class JSAttributeElementType extends JSStubElementType<JSAttributeStub, JSAttribute> {
  public JSAttributeElementType() {
    super("ATTRIBUTE");
  }

  @NotNull
  @Override
  public JSAttributeStub createStub(@NotNull final JSAttribute psi, final StubElement parentStub) {
    // This element type is handed to the stub here and again in deserialize, so stubs from both
    // paths carry the same type.
    return new JSAttributeStubImpl(psi, parentStub, this);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSAttributeImpl(node);
  }

  @NotNull
  @Override
  public JSAttributeStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSAttributeStubImpl(dataStream, parentStub, this);
  }
}
