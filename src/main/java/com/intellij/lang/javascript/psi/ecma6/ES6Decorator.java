package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a decorator node.
 */
public interface ES6Decorator extends JSElement {
}
