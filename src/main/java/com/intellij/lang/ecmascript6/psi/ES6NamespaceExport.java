package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A namespace re-export: export * as ns from "m".
 */
public interface ES6NamespaceExport extends JSElement {
}
