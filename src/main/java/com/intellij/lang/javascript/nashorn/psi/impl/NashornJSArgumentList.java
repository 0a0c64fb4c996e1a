package com.intellij.lang.javascript.nashorn.psi.impl;

import com.intellij.lang.javascript.psi.JSArgumentList;

/**
 * Argument list of a Nashorn call, which may end with an object literal after the parentheses.
 */
public interface NashornJSArgumentList extends JSArgumentList {
}
