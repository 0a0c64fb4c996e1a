package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

/**
 * A file of JavaScript or one of its dialects.
 */
public interface JSFile extends PsiFile, JSElement, JSModuleStatusOwner, JSExecutionScope, JSStatementList {
  /**
   * Whether the file is a CommonJS module: it imports or exports through {@code require(...)}, {@code module.exports} or
   * {@code exports}, and has no ES6 import or export of its own.
   */
  boolean isCommonJSModule();
}
