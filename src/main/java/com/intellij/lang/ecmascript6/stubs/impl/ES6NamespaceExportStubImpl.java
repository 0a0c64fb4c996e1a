/*
 * Stub for a namespace export, built on the named-object stub base so that a name is stored with
 * it. It is created from PSI during indexing or read back from a StubInputStream. createPsi
 * rebuilds a stub-backed ES6NamespaceExportImpl typed as NAMESPACE_EXPORT.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6NamespaceExport;
import com.intellij.lang.ecmascript6.psi.impl.ES6NamespaceExportImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6NamespaceExportStub;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6NamespaceExportStubImpl extends JSNamedObjectStubBase<ES6NamespaceExport> implements ES6NamespaceExportStub {
  public ES6NamespaceExportStubImpl(final @NotNull ES6NamespaceExport psi,
                                    final @NotNull StubElement parent,
                                    final @NotNull JSStubElementType<ES6NamespaceExportStub, ES6NamespaceExport> elementType) {
    // Passes a literal 0 as the base constructor's final int argument, so this stub supplies no
    // value of its own there.
    super(psi, parent, elementType, 0);
  }

  public ES6NamespaceExportStubImpl(final @NotNull StubInputStream dataStream,
                                    final @Nullable StubElement parentStub,
                                    final @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  public @NotNull ES6NamespaceExport createPsi() {
    return new ES6NamespaceExportImpl(this, ES6StubElementTypes.NAMESPACE_EXPORT);
  }
}
