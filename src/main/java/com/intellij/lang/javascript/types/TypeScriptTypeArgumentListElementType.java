/*
 * Maps the TYPE_ARGUMENT_LIST node kind to TypeScriptTypeArgumentList PSI and stubs, and decides
 * for each node whether a stub is made at all. createStub, deserialize and construct cover
 * indexing, loading and tree building, while shouldCreateStub hands the per-node decision to
 * StubTreeUtil. The class is not final and offers a protected name constructor for subclasses.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeArgumentListImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeArgumentListStub;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTypeArgumentListStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptTypeArgumentListElementType extends JSStubElementType<TypeScriptTypeArgumentListStub, TypeScriptTypeArgumentList> {

  public TypeScriptTypeArgumentListElementType() {
    super("TYPE_ARGUMENT_LIST");
  }

  /**
   * Subclasses pass their own debug name here and inherit the stub, PSI and shouldCreateStub
   * behavior.
   */
  protected TypeScriptTypeArgumentListElementType(String name) {
    super(name);
  }

  @NotNull
  @Override
  public TypeScriptTypeArgumentListStub createStub(@NotNull TypeScriptTypeArgumentList psi, StubElement parentStub) {
    return new TypeScriptTypeArgumentListStubImpl(psi, parentStub, this);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeArgumentListImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptTypeArgumentListStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub)
    throws IOException {
    return new TypeScriptTypeArgumentListStubImpl(dataStream, parentStub, this);
  }

  @Override
  public boolean shouldCreateStub(final ASTNode node) {
    return StubTreeUtil.checkParentStubShouldCreate(node);
  }

}
