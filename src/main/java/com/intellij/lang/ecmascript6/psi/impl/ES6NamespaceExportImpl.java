/*
 * A stub-based node for a namespace re-export with no behaviour of its own. One constructor wraps
 * a parsed tree node and the other wraps a stub, so the element exists both when the file is
 * parsed and when only stubs are loaded.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6NamespaceExport;
import com.intellij.lang.ecmascript6.psi.stubs.ES6NamespaceExportStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a namespace re-export: export * as ns from "m".
 */
public class ES6NamespaceExportImpl extends StubBasedPsiElementBase<ES6NamespaceExportStub> implements ES6NamespaceExport {
  public ES6NamespaceExportImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6NamespaceExportImpl(@NotNull ES6NamespaceExportStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
