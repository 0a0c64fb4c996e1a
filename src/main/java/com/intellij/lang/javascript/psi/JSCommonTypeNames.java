package com.intellij.lang.javascript.psi;

import java.util.Map;

/**
 * Names of the built-in JavaScript types.
 */
public final class JSCommonTypeNames {
  /** Each primitive type name with the name of its wrapper object type. */
  public static final Map<String, String> TYPE_TO_WRAPPER_MAP = Map.of(
    "string", "String",
    "number", "Number",
    "boolean", "Boolean",
    "symbol", "Symbol",
    "bigint", "BigInt"
  );

  private JSCommonTypeNames() {
  }
}
