package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * The alias after "as" in an export specifier.
 */
public interface ES6ExportSpecifierAlias extends ES6ImportExportSpecifierAlias {
}
