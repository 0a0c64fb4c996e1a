package com.intellij.lang.javascript.psi.stubs;

/**
 * An implicit element that stands for the merged declarations of one TypeScript type (e.g. an interface and a namespace
 * of the same name), the first of them its explicit element.
 */
public interface TypeScriptMergedTypeImplicitElement extends TypeScriptProxyImplicitElement {
}
