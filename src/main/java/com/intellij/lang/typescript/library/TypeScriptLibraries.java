package com.intellij.lang.typescript.library;

import org.jetbrains.annotations.NotNull;

/**
 * The TypeScript standard library files (lib.*.d.ts).
 */
public final class TypeScriptLibraries {
  private static final String LIB_PREFIX = "lib.";
  private static final String DECLARATION_SUFFIX = ".d.ts";

  private TypeScriptLibraries() {
  }

  /**
   * The part of a standard library file name between "lib." and ".d.ts" ("lib.es2015.core.d.ts" gives "es2015.core");
   * the same string instance where the name is not that of a standard library file.
   */
  public static @NotNull String trimLibFileName(@NotNull String name) {
    if (name.length() > LIB_PREFIX.length() + DECLARATION_SUFFIX.length() &&
        name.startsWith(LIB_PREFIX) && name.endsWith(DECLARATION_SUFFIX)) {
      return name.substring(LIB_PREFIX.length(), name.length() - DECLARATION_SUFFIX.length());
    }
    return name;
  }
}
