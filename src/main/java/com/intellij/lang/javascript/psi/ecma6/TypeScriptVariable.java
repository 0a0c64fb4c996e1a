package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSVariable;

/**
 * A variable declared in TypeScript code ({@code let x: number}, {@code declare var y}).
 */
public interface TypeScriptVariable extends JSVariable {
}
