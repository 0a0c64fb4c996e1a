package com.intellij.lang.ecmascript6.psi;

/**
 * An export declaration: export { a, b as c } from "m", export * from "m", export var x.
 */
public interface ES6ExportDeclaration extends ES6ImportExportDeclaration {
}
