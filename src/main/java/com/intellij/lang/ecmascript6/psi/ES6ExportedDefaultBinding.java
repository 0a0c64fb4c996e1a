package com.intellij.lang.ecmascript6.psi;

/**
 * The default binding of an export declaration: export a from "m".
 */
public interface ES6ExportedDefaultBinding extends ES6ImportedExportedDefaultBinding {
}
