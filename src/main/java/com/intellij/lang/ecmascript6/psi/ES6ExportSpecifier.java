package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * One exported name in the braces of an export declaration.
 */
public interface ES6ExportSpecifier extends ES6ImportExportSpecifier {
}
