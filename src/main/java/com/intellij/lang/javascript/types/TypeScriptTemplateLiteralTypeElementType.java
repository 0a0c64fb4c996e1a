/*
 * Maps the TEMPLATE_LITERAL_TYPE node kind to its PSI and stub classes. During indexing,
 * createStub builds a TypeScriptTemplateLiteralTypeStubImpl from the parsed PSI. When stubs are
 * loaded, deserialize rebuilds it from the stream, and construct wraps an AST node when a PSI
 * element is needed.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTemplateLiteralType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTemplateLiteralTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTemplateLiteralTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTemplateLiteralTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTemplateLiteralTypeElementType
  extends TypeScriptTypeElementType<TypeScriptTemplateLiteralTypeStub, TypeScriptTemplateLiteralType> {

  public TypeScriptTemplateLiteralTypeElementType() {
    super("TEMPLATE_LITERAL_TYPE");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTemplateLiteralTypeImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptTemplateLiteralTypeStub createStub(@NotNull final TypeScriptTemplateLiteralType psi, StubElement<?> parentStub) {
    return new TypeScriptTemplateLiteralTypeStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public TypeScriptTemplateLiteralTypeStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub)
    throws IOException {
    return new TypeScriptTemplateLiteralTypeStubImpl(dataStream, parentStub, this);
  }
}
