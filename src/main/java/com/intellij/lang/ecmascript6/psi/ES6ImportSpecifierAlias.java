package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * The alias after "as" in an import specifier.
 */
public interface ES6ImportSpecifierAlias extends ES6ImportExportSpecifierAlias {
}
