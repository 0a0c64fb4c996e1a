package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSNamedElement;

/**
 * PSI of a property signature node.
 */
public interface TypeScriptPropertySignature extends TypeScriptTypeMember, JSComputedPropertyNameOwner, JSNamedElement {
}
