/*
 * Stub element type for an import declaration. It ties the parsed declaration, its saved stub and
 * its syntax node together: createStub makes a stub from PSI, deserialize restores one from the
 * stub stream, and construct wraps a node in the PSI class. Each method simply delegates to the
 * matching implementation constructor.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportDeclarationImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportDeclarationStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ImportDeclarationStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ImportDeclarationElementType extends JSStubElementType<ES6ImportDeclarationStub, ES6ImportDeclaration> {
  public ES6ImportDeclarationElementType() {
    // Name passed to the base type to identify this element type.
    super("IMPORT_DECLARATION");
  }

  @NotNull
  @Override
  public ES6ImportDeclarationStub createStub(@NotNull ES6ImportDeclaration psi, StubElement parentStub) {
    return new ES6ImportDeclarationStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public ES6ImportDeclarationStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // An IOException from a broken or mismatched stream is not caught here and reaches the caller.
    return new ES6ImportDeclarationStubImpl(dataStream, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Always creates a new object, so the result is never null in practice.
    return new ES6ImportDeclarationImpl(node);
  }
}
