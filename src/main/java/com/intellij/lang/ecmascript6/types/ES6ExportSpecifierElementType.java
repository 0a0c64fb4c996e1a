/*
 * Stub element type for an export specifier. It creates the stub from a parsed element and reloads
 * it from the stub stream. It wraps syntax nodes in the PSI class. Unlike a plain PsiElement
 * return, construct declares the narrower ES6ExportSpecifier type, so callers get the interface
 * without a cast.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportSpecifierImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportSpecifierStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ExportSpecifierStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ExportSpecifierElementType extends JSStubElementType<ES6ExportSpecifierStub, ES6ExportSpecifier> {
  public ES6ExportSpecifierElementType() {
    super("EXPORT_SPECIFIER");
  }

  @NotNull
  @Override
  public ES6ExportSpecifierStub createStub(@NotNull ES6ExportSpecifier psi, StubElement parentStub) {
    // All stub content comes from the PSI inside the stub constructor; this method only chooses
    // the class.
    return new ES6ExportSpecifierStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public ES6ExportSpecifierStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reading is done by the stub's stream constructor, which must match how the stub was written.
    return new ES6ExportSpecifierStubImpl(dataStream, parentStub);
  }

  @Nullable
  @Override
  public ES6ExportSpecifier construct(@NotNull ASTNode node) {
    return new ES6ExportSpecifierImpl(node);
  }
}
