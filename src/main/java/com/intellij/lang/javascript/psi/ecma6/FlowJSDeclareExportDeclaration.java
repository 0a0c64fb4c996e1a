package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSStatement;

/**
 * PSI of a Flow declaration of what a module exports: declare export default T; or declare module.exports: T;
 */
public interface FlowJSDeclareExportDeclaration extends JSStatement {
}
