package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.resolve.JSImportHandler;

import org.jetbrains.annotations.NotNull;

/**
 * The import handler of TypeScript (JSDialectSpecificHandlersFactory.getImportHandler of its factory).
 */
public class TypeScriptImportHandler extends JSImportHandler {
  private static final TypeScriptImportHandler INSTANCE = new TypeScriptImportHandler();

  protected TypeScriptImportHandler() {
  }

  public static @NotNull TypeScriptImportHandler getInstance() {
    return INSTANCE;
  }
}
