package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A declaration that introduces a type of its own (an interface, a type alias, an enum), as against a value.
 */
public interface JSTypedEntity extends JSElement {
}
