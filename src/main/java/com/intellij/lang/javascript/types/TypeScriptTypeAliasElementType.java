/*
 * Links the TYPESCRIPT_TYPE_ALIAS node kind to TypeScriptTypeAlias PSI and stubs, extending
 * JSStubElementType directly. During indexing, createStub builds a stub from the parsed alias.
 * When stubs are read back, deserialize rebuilds it from the stream, and construct creates the PSI
 * element for an AST node.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAliasImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeAliasStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTypeAliasStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeAliasElementType extends JSStubElementType<TypeScriptTypeAliasStub, TypeScriptTypeAlias> {
  public TypeScriptTypeAliasElementType() {
    super("TYPESCRIPT_TYPE_ALIAS");
  }

  @NotNull
  @Override
  public TypeScriptTypeAliasStub createStub(@NotNull TypeScriptTypeAlias psi, StubElement parentStub) {
    // The stub receives only the PSI and its parent; unlike the type element types, this element
    // type is not passed in.
    return new TypeScriptTypeAliasStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public TypeScriptTypeAliasStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Fields are read back in the order they were written. A mismatch would misalign every stub
    // that follows in the same file.
    return new TypeScriptTypeAliasStubImpl(dataStream, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeAliasImpl(node);
  }
}
