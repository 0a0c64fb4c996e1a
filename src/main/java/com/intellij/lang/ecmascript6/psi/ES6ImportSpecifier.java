package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * One imported name in the braces of an import declaration.
 */
public interface ES6ImportSpecifier extends ES6ImportExportSpecifier {
}
