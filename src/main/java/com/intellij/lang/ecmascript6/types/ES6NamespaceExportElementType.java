/*
 * Maps the namespace-export node kind to ES6NamespaceExportImpl for PSI and to
 * ES6NamespaceExportStubImpl for stubs. Stubs come either from PSI or from a stub stream, and both
 * paths pass this element type into the stub. Indexing is switched off for these elements.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6NamespaceExport;
import com.intellij.lang.ecmascript6.psi.impl.ES6NamespaceExportImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6NamespaceExportStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6NamespaceExportStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6NamespaceExportElementType extends JSStubElementType<ES6NamespaceExportStub, ES6NamespaceExport> {
  public ES6NamespaceExportElementType() {
    super("NAMESPACE_EXPORT");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Typed as PsiElement, but each node becomes an ES6NamespaceExportImpl.
    return new ES6NamespaceExportImpl(node);
  }

  @SuppressWarnings("MethodOverridesStaticMethodOfSuperclass")
  @NotNull
  @Override
  public ES6NamespaceExportStub createStub(@NotNull ES6NamespaceExport psi, StubElement parentStub) {
    // The element type is handed over so the stub reports it as its own type.
    return new ES6NamespaceExportStubImpl(psi, parentStub, this);
  }

  @Override
  @NotNull
  public ES6NamespaceExportStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Mirrors createStub: the same stub class and the same element type, with fields read back in
    // written order.
    return new ES6NamespaceExportStubImpl(dataStream, parentStub, this);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull ES6NamespaceExport psi) {
    return false;
  }
}
