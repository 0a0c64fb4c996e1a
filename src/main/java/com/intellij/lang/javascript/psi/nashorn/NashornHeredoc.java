package com.intellij.lang.javascript.psi.nashorn;

import com.intellij.lang.javascript.psi.JSExpression;

/**
 * PSI of a nashorn heredoc node.
 */
public interface NashornHeredoc extends JSExpression {
}
