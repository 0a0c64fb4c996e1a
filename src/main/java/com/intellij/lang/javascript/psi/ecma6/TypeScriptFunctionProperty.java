package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunctionProperty;

/**
 * PSI of a method of a TypeScript object literal ({@code f<T>(x: T) {}}), which may have type parameters of its own.
 */
public interface TypeScriptFunctionProperty extends JSFunctionProperty, TypeScriptTypeParameterListOwner {
}
