package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSPsiElementBase;

/**
 * A declaration that no code element spells out (a name a framework or a doc comment declares), kept in the indexes.
 */
public interface JSImplicitElement extends JSPsiElementBase {
}
