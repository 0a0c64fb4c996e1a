/*
 * Ties the TYPESCRIPT_IMPORT_STATEMENT node type to its PSI and stub classes. Stubs come either
 * from a parsed PSI element via createStub or from stored stub data via deserialize, and construct
 * builds the PSI from an AST node. Like the mapped type parameter type, it overrides
 * shouldIndexSymbol to decline every element.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImportStatementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImportStatementStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptImportStatementStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptImportStatementElementType extends JSStubElementType<TypeScriptImportStatementStub,TypeScriptImportStatement> {
  public TypeScriptImportStatementElementType() {
    super("TYPESCRIPT_IMPORT_STATEMENT");
  }

  @Override
  public @NotNull
  TypeScriptImportStatementStub createStub(final @NotNull TypeScriptImportStatement psi, final StubElement parentStub) {
    // The stub reads what it needs from the PSI element and is attached under parentStub.
    return new TypeScriptImportStatementStubImpl(psi, parentStub);
  }

  @Override
  public @Nullable PsiElement construct(final @NotNull ASTNode node) {
    return new TypeScriptImportStatementImpl(node);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull TypeScriptImportStatement psi) {
    // The result is false whatever the psi holds, so no import statement passes the base class's
    // symbol-indexing check.
    return false;
  }

  @Override
  public @NotNull
  TypeScriptImportStatementStub deserialize(final @NotNull StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // Reading is left to the stub impl's stream constructor, which must read fields back in the
    // order they were stored.
    return new TypeScriptImportStatementStubImpl(dataStream, parentStub);
  }
}
