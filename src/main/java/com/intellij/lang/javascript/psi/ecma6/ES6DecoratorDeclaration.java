package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;

/**
 * PSI of a decorator declaration node.
 */
public interface ES6DecoratorDeclaration extends JSElement, JSFunction {
}
