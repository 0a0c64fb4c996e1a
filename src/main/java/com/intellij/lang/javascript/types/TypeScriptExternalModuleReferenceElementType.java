/*
 * Binds the EXTERNAL_MODULE_REFERENCE node kind to its stub and PSI classes. The stub framework
 * calls createStub to turn a parsed TypeScriptExternalModuleReference into a light stub. It calls
 * deserialize to rebuild that stub from index data without reparsing. It calls construct to wrap
 * an AST node in the PSI implementation when the full tree is loaded.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleReferenceStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptExternalModuleReferenceStubImpl;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.psi.impl.TypeScriptExternalModuleReferenceImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptExternalModuleReferenceElementType extends JSStubElementType<TypeScriptExternalModuleReferenceStub,TypeScriptExternalModuleReference> {
  public TypeScriptExternalModuleReferenceElementType() {
    super("EXTERNAL_MODULE_REFERENCE");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptExternalModuleReferenceImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptExternalModuleReferenceStub createStub(@NotNull final TypeScriptExternalModuleReference psi, final StubElement parentStub) {
    // Hands this element type to the stub along with the PSI and parent, so a stub built here and
    // one rebuilt in deserialize carry the same type.
    return new TypeScriptExternalModuleReferenceStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public TypeScriptExternalModuleReferenceStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new TypeScriptExternalModuleReferenceStubImpl(dataStream, parentStub, this);
  }
}
