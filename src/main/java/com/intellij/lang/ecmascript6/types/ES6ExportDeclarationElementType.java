/*
 * Element type for export declarations under the debug name EXPORT_DECLARATION. construct wraps an
 * AST node in ES6ExportDeclarationImpl. createStub and deserialize produce
 * ES6ExportDeclarationStubImpl, from PSI during indexing or from serialized data.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportDeclarationImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportDeclarationStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ExportDeclarationStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ExportDeclarationElementType extends JSStubElementType<ES6ExportDeclarationStub, ES6ExportDeclaration> {
  public ES6ExportDeclarationElementType() {
    super("EXPORT_DECLARATION");
  }

  @Override
  public @NotNull ES6ExportDeclarationStub createStub(@NotNull ES6ExportDeclaration psi, StubElement parentStub) {
    // Unlike most element types here, no element type argument is passed; the stub constructor
    // takes only the PSI and its parent.
    return new ES6ExportDeclarationStubImpl(psi, parentStub);
  }

  @Override
  public @NotNull ES6ExportDeclarationStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new ES6ExportDeclarationStubImpl(dataStream, parentStub);
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // Always returns a new PSI wrapper, so this override never yields null despite the @Nullable
    // return.
    return new ES6ExportDeclarationImpl(node);
  }
}
