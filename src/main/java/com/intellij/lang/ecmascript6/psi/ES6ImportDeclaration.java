package com.intellij.lang.ecmascript6.psi;

/**
 * An import declaration: import a, { b as c } from "m".
 */
public interface ES6ImportDeclaration extends ES6ImportExportDeclaration {
}
