package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;

/**
 * PSI of a Flow function declaration or method, whose parameters and result may carry Flow types.
 */
public interface FlowJSFunction extends JSFunction {
}
