/*
 * Stub element type for a from clause. The platform calls createStub to turn the parsed clause
 * into a stub, deserialize to restore that stub from the saved stream, and construct to wrap a
 * syntax node. construct is declared to return ES6FromClause itself rather than a general
 * PsiElement.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.impl.ES6FromClauseImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6FromClauseStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6FromClauseStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6FromClauseElementType extends JSStubElementType<ES6FromClauseStub, ES6FromClause> {
  public ES6FromClauseElementType() {
    super("FROM_CLAUSE");
  }

  @NotNull
  @Override
  public ES6FromClauseStub createStub(@NotNull ES6FromClause psi, StubElement parentStub) {
    return new ES6FromClauseStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public ES6FromClauseStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stub's stream constructor reads its own fields, so its reading order is bound to the
    // writing side.
    return new ES6FromClauseStubImpl(dataStream, parentStub);
  }

  @Nullable
  @Override
  public ES6FromClause construct(@NotNull ASTNode node) {
    // Returns a new wrapper for every node; the Nullable mark is never exercised here.
    return new ES6FromClauseImpl(node);
  }
}
