package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a import export specifier node.
 */
public interface ES6ImportExportSpecifier extends JSElement {
}
