package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a namespace import export node.
 */
public interface ES6NamespaceImportExport extends JSElement {
}
