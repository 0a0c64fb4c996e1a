package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a property signature node.
 */
public interface TypeScriptPropertySignature extends TypeScriptTypeMember, JSComputedPropertyNameOwner {
}
