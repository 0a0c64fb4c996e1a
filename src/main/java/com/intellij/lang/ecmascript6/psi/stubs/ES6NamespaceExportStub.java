package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6NamespaceExport;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of a namespace re-export: export * as ns from "m".
 */
public interface ES6NamespaceExportStub extends JSStubElement<ES6NamespaceExport> {
}
