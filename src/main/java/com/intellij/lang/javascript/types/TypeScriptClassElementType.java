/*
 * Binds TypeScript class declarations to their stub and PSI implementations. The node name comes
 * from the caller rather than a fixed string, so one class can back more than one node type.
 * createStub and deserialize both hand this element type to the stub, while construct builds the
 * PSI directly from an AST node.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptClassStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptClassStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptClassElementType extends JSClassElementTypeBase<TypeScriptClass, TypeScriptClassStub> {

  /**
   * typeName goes unchanged to JSClassElementTypeBase; the class-expression subtype reuses this
   * constructor through super.
   */
  public TypeScriptClassElementType(final String typeName) {
    super(typeName);
  }

  @NotNull
  @Override
  public TypeScriptClassStub createStub(@NotNull final TypeScriptClass psi, final StubElement parentStub) {
    return new TypeScriptClassStubImpl(psi, parentStub, this);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptClassImpl(node);
  }

  @Override
  @NotNull
  public TypeScriptClassStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // Must be the counterpart of createStub, since both produce TypeScriptClassStubImpl for this
    // type.
    return new TypeScriptClassStubImpl(dataStream, parentStub, this);
  }

}
