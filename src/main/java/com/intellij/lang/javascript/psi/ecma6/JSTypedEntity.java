package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSTypeOwner;

/**
 * A declaration that introduces a type of its own (an interface, a type alias, an enum), as against a value.
 */
public interface JSTypedEntity extends JSElement, JSTypeOwner {
}
