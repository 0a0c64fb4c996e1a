package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * The from clause of an import or export: from "module".
 */
public interface ES6FromClause extends JSElement {
}
