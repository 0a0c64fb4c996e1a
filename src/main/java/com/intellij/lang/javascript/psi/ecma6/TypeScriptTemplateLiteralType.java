package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a template literal type node.
 */
public interface TypeScriptTemplateLiteralType extends TypeScriptType {
}
