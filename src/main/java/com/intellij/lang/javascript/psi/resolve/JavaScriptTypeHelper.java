package com.intellij.lang.javascript.psi.resolve;

import org.jetbrains.annotations.NotNull;

/**
 * The type helper of plain JavaScript, the default of every dialect without a helper of its own.
 */
public class JavaScriptTypeHelper extends JSTypeHelper {
  private static final JavaScriptTypeHelper INSTANCE = new JavaScriptTypeHelper();

  protected JavaScriptTypeHelper() {
  }

  public static @NotNull JavaScriptTypeHelper getInstance() {
    return INSTANCE;
  }
}
