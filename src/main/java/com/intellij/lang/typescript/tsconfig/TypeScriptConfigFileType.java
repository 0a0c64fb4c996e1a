package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.JsonFileType;
import org.jetbrains.annotations.NotNull;

/**
 * tsconfig.json and the files matched to it: JSON read as a TypeScript config.
 */
public final class TypeScriptConfigFileType extends JsonFileType {
  public static final TypeScriptConfigFileType INSTANCE = new TypeScriptConfigFileType();

  private TypeScriptConfigFileType() {
  }

  @Override
  public @NotNull String getName() {
    return "tsconfig";
  }

  @Override
  public @NotNull String getDescription() {
    return "TypeScript config";
  }
}
