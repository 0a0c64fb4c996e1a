package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * The braces of an import declaration with its specifiers.
 */
public interface ES6NamedImports extends JSElement {
}
