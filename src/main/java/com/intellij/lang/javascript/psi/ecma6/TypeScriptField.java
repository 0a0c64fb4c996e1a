package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSField;

/**
 * A field of a TypeScript class or a property of an interface or object type written as a field ({@code x: number}).
 */
public interface TypeScriptField extends JSField {
}
