/*
 * Ties the TUPLE_MEMBER_ELEMENT node kind to TypeScriptTupleMember PSI and its stub. It extends
 * JSStubElementType directly, rather than TypeScriptTypeElementType like the type-node element
 * types nearby. createStub builds a stub from the PSI while indexing, deserialize rebuilds it from
 * the stream, and construct wraps an AST node.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleMember;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTupleMemberImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTupleMemberStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTupleMemberStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTupleMemberElementType extends JSStubElementType<TypeScriptTupleMemberStub, TypeScriptTupleMember> {
  public TypeScriptTupleMemberElementType() {
    super("TUPLE_MEMBER_ELEMENT");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTupleMemberImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptTupleMemberStub createStub(@NotNull TypeScriptTupleMember psi, StubElement parentStub) {
    // Unlike the type element types, this stub is built from the PSI and parent only, without this
    // element type being passed in.
    return new TypeScriptTupleMemberStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public TypeScriptTupleMemberStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stub is read with the parent alone. Its fields must come off the stream in the order
    // they were written.
    return new TypeScriptTupleMemberStubImpl(dataStream, parentStub);
  }
}
