/*
 * Binds type parameter list nodes to TypeScriptTypeParameterListImpl and builds their stubs from
 * PSI or from a StubInputStream. Whether a node gets a stub at all is not fixed: shouldCreateStub
 * hands the node to StubTreeUtil, and when that check fails no list stub is built.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterListImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterListStub;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTypeParameterListStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParameterListElementType
  extends JSStubElementType<TypeScriptTypeParameterListStub, TypeScriptTypeParameterList> {

  public TypeScriptTypeParameterListElementType() {
    super("TYPE_PARAMETER_LIST");
  }

  @Override
  public @NotNull TypeScriptTypeParameterListStub createStub(@NotNull TypeScriptTypeParameterList psi,
                                                             StubElement parentStub) {
    return new TypeScriptTypeParameterListStubImpl(psi, parentStub, this);
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeParameterListImpl(node);
  }

  @Override
  public @NotNull TypeScriptTypeParameterListStub deserialize(@NotNull StubInputStream dataStream,
                                                              StubElement parentStub)
    throws IOException {
    // Field reads from dataStream happen in the stub constructor, which is given this element type
    // along with the parent.
    return new TypeScriptTypeParameterListStubImpl(dataStream, parentStub, this);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Delegates the decision to StubTreeUtil with the AST node rather than answering true for
    // every list.
    return StubTreeUtil.checkParentStubShouldCreate(node);
  }
}
