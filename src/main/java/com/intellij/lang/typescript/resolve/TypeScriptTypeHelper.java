package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.resolve.JavaScriptTypeHelper;

import org.jetbrains.annotations.NotNull;

/**
 * The type helper of TypeScript, given by the TypeScript handlers factory.
 */
public final class TypeScriptTypeHelper extends JavaScriptTypeHelper {
  private static final TypeScriptTypeHelper INSTANCE = new TypeScriptTypeHelper();

  private TypeScriptTypeHelper() {
  }

  public static @NotNull TypeScriptTypeHelper getInstance() {
    return INSTANCE;
  }
}
