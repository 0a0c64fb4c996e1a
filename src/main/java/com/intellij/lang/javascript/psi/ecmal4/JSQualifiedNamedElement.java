package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSPsiElementBase;

/**
 * A declaration that can be reached by a qualified name (a class, a namespace member, a top-level function).
 */
public interface JSQualifiedNamedElement extends JSPsiElementBase {
}
