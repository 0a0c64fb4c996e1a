/*
 * Links the STRING_LITERAL_TYPE node kind to TypeScriptStringLiteralType PSI and to a stub of the
 * generic TypeScriptLiteralTypeStub, parameterized with the string literal PSI. createStub turns
 * parsed PSI into a stub while indexing. deserialize rebuilds that stub from the stub stream, and
 * construct wraps an AST node. All three use the string-literal implementation classes.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptStringLiteralTypeStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptStringLiteralTypeElementType
  extends TypeScriptTypeElementType<TypeScriptLiteralTypeStub<TypeScriptStringLiteralType>, TypeScriptStringLiteralType> {
  public TypeScriptStringLiteralTypeElementType() {
    super("STRING_LITERAL_TYPE");
  }

  @NotNull
  @Override
  public TypeScriptLiteralTypeStub<TypeScriptStringLiteralType> createStub(@NotNull TypeScriptStringLiteralType psi,
                                                                           StubElement parentStub) {
    // The stub is built from the PSI at indexing time, so any data that deserialize later reads
    // must be captured from the PSI here.
    return new TypeScriptStringLiteralTypeStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public TypeScriptLiteralTypeStub<TypeScriptStringLiteralType> deserialize(@NotNull StubInputStream dataStream,
                                                                            StubElement parentStub)
    throws IOException {
    return new TypeScriptStringLiteralTypeStubImpl(dataStream, parentStub, this);
  }

  @Nullable
  @Override
  public TypeScriptStringLiteralType construct(@NotNull ASTNode node) {
    // The override returns the concrete PSI type rather than PsiElement, so callers that hold this
    // element type get a TypeScriptStringLiteralType without a cast.
    return new TypeScriptStringLiteralTypeImpl(node);
  }
}
