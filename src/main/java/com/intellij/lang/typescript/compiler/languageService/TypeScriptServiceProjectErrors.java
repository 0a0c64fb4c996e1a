package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.openapi.util.Key;

/**
 * The project-wide errors of the TypeScript service, shown in the TypeScript tool window.
 */
public final class TypeScriptServiceProjectErrors {
  /**
   * True on the project while the tool window shows the project errors; the service then asks for them.
   */
  public static final Key<Boolean> TOOL_WINDOW_IS_SHOWN = Key.create("TypeScriptServiceProjectErrors.TOOL_WINDOW_IS_SHOWN");

  private TypeScriptServiceProjectErrors() {
  }
}
