package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A default binding of an import or export declaration.
 */
public interface ES6ImportedExportedDefaultBinding extends JSElement {
}
