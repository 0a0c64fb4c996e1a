package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * An import declaration: import a, { b as c } from "m".
 */
public interface ES6ImportDeclaration extends JSElement {
}
