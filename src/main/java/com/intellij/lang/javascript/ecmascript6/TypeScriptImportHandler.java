package com.intellij.lang.javascript.ecmascript6;

import org.jetbrains.annotations.NotNull;

/**
 * The import handler of TypeScript (JSDialectSpecificHandlersFactory.getImportHandler of its factory): as ES6 modules', a name
 * brought in by an import is resolved in the declaration the import reaches.
 */
public class TypeScriptImportHandler extends ES6ImportHandlerImpl {
  private static final TypeScriptImportHandler INSTANCE = new TypeScriptImportHandler();

  protected TypeScriptImportHandler() {
  }

  public static @NotNull TypeScriptImportHandler getInstance() {
    return INSTANCE;
  }
}
