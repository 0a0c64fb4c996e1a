package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSStatement;

/**
 * PSI of a include directive node.
 */
public interface JSIncludeDirective extends JSStatement {
}
