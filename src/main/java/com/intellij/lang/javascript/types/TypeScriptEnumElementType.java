/*
 * Stub element type for TypeScript enums, registered as TYPESCRIPT_ENUM. createStub and
 * deserialize build TypeScriptEnumStubImpl from either the PSI or the stub stream, and construct
 * creates TypeScriptEnumImpl from an AST node. The enum's fields get their own element type with
 * separate stubs.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptEnumStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptEnumStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptEnumElementType extends JSStubElementType<TypeScriptEnumStub, TypeScriptEnum> {
  public TypeScriptEnumElementType() {
    super("TYPESCRIPT_ENUM");
  }

  @NotNull
  @Override
  public TypeScriptEnumStub createStub(@NotNull final TypeScriptEnum psi, final StubElement parentStub) {
    // Only the PSI and the parent stub are passed; this element type is not handed to the stub
    // here.
    return new TypeScriptEnumStubImpl(psi, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptEnumImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptEnumStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // The stream must be read in the order used when the enum stub was written, or the following
    // stubs are misread.
    return new TypeScriptEnumStubImpl(dataStream, parentStub);
  }
}
