package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * An export declaration: export { a, b as c } from "m", export * from "m", export var x.
 */
public interface ES6ExportDeclaration extends JSElement {
}
