/*
 * Binds union-or-intersection type nodes to TypeScriptUnionOrIntersectionTypeImpl and supplies
 * their stubs under the TypeScriptTypeElementType base. createStub builds a stub from the PSI
 * element while the stub tree is built, and deserialize builds one from a StubInputStream when
 * stored stubs are loaded; both pass the parent stub and this element type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptUnionOrIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptUnionOrIntersectionTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptUnionOrIntersectionTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptUnionOrIntersectionTypeElementType
  extends TypeScriptTypeElementType<TypeScriptUnionOrIntersectionTypeStub, TypeScriptUnionOrIntersectionType> {

  public TypeScriptUnionOrIntersectionTypeElementType() {
    super("UNION_OR_INTERSECTION_TYPE");
  }

  @Override
  public @NotNull TypeScriptUnionOrIntersectionTypeStub createStub(@NotNull TypeScriptUnionOrIntersectionType psi, StubElement parentStub) {
    return new TypeScriptUnionOrIntersectionTypeStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull TypeScriptUnionOrIntersectionTypeStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub)
    throws IOException {
    // Reading from dataStream happens inside the stub constructor, so this method holds no
    // knowledge of the stored layout.
    return new TypeScriptUnionOrIntersectionTypeStubImpl(dataStream, parentStub, this);
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptUnionOrIntersectionTypeImpl(node);
  }
}
