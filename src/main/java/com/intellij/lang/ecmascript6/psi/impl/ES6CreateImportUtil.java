package com.intellij.lang.ecmascript6.psi.impl;

import org.jetbrains.annotations.NotNull;

/**
 * Module names for imports.
 */
public final class ES6CreateImportUtil {
  private static final String TYPES_PREFIX = "@types/";
  private static final String SCOPE_SEPARATOR = "__";

  private ES6CreateImportUtil() {
  }

  /**
   * The package a typings package stands for: {@code @types/foo} becomes {@code foo},
   * {@code @types/scope__name} becomes {@code @scope/name}; other names stay as they are.
   */
  @NotNull
  public static String convertAtTypesToOriginalName(@NotNull String moduleName) {
    if (!moduleName.startsWith(TYPES_PREFIX)) {
      return moduleName;
    }
    return convertScopedTypesName(moduleName.substring(TYPES_PREFIX.length()));
  }

  /**
   * The name of a typings package without {@code @types/}: {@code scope__name} becomes {@code @scope/name}.
   */
  @NotNull
  public static String convertScopedTypesName(@NotNull String typesName) {
    int separator = typesName.indexOf(SCOPE_SEPARATOR);
    if (separator <= 0) {
      return typesName;
    }
    return "@" + typesName.substring(0, separator) + "/" + typesName.substring(separator + SCOPE_SEPARATOR.length());
  }
}
