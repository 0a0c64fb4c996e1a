/*
 * Binds type predicate nodes to TypeScriptTypePredicateImpl under the TypeScriptTypeElementType
 * base and supplies their stubs. createStub draws on the PSI element while the stub tree is built;
 * deserialize gives the StubInputStream to the stub constructor when stored stubs are loaded, so
 * both paths end in the same stub class.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypePredicateImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypePredicateStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTypePredicateStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypePredicateElementType
  extends TypeScriptTypeElementType<TypeScriptTypePredicateStub, TypeScriptTypePredicate> {

  public TypeScriptTypePredicateElementType() {
    super("TYPE_PREDICATE");
  }

  @Override
  public @NotNull TypeScriptTypePredicateStub createStub(@NotNull TypeScriptTypePredicate psi,
                                                         StubElement parentStub) {
    // The PSI element and this element type go to the stub constructor, which takes whatever it
    // keeps from psi.
    return new TypeScriptTypePredicateStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull TypeScriptTypePredicateStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub)
    throws IOException {
    return new TypeScriptTypePredicateStubImpl(dataStream, parentStub, this);
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypePredicateImpl(node);
  }
}
