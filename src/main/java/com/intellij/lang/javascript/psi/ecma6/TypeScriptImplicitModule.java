package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a implicit module node.
 */
public interface TypeScriptImplicitModule extends TypeScriptModule {
}
