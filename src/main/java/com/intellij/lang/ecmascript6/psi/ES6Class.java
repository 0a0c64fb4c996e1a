package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * An ES6 class declaration.
 */
public interface ES6Class extends JSElement {
}
