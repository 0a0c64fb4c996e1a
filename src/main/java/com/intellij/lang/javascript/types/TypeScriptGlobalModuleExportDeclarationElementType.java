/*
 * Maps the TYPESCRIPT_GLOBAL_MODULE_EXPORT node kind to its stub and PSI classes. When a file is
 * indexed, createStub turns a TypeScriptGlobalModuleExportDeclaration into a stub. When the index
 * is read back, deserialize rebuilds the same stub class from the stream. When the AST is
 * available, construct wraps a node in TypeScriptGlobalModuleExportDeclarationImpl. The stub
 * constructors get this element type in both the PSI path and the stream path.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptGlobalModuleExportDeclarationImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptGlobalModuleExportDeclarationStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptGlobalModuleExportDeclarationStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptGlobalModuleExportDeclarationElementType extends JSStubElementType<TypeScriptGlobalModuleExportDeclarationStub,TypeScriptGlobalModuleExportDeclaration> {
  public TypeScriptGlobalModuleExportDeclarationElementType() {
    super("TYPESCRIPT_GLOBAL_MODULE_EXPORT");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    // Builds a fresh PSI wrapper for each node; the nullable annotation allows null, but this body
    // never returns it.
    return new TypeScriptGlobalModuleExportDeclarationImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptGlobalModuleExportDeclarationStub deserialize(@NotNull final StubInputStream dataStream,
                                                                 final StubElement parentStub)
    throws IOException {
    return new TypeScriptGlobalModuleExportDeclarationStubImpl(dataStream, parentStub, this);
  }

  @NotNull
  @Override
  public TypeScriptGlobalModuleExportDeclarationStub createStub(@NotNull final TypeScriptGlobalModuleExportDeclaration psi,
                                                                final StubElement parentStub) {
    // Called while building stubs for a file; the parent stub links the new stub into the tree
    // being built.
    return new TypeScriptGlobalModuleExportDeclarationStubImpl(psi, parentStub, this);
  }
}
