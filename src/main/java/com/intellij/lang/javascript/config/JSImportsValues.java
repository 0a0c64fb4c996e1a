package com.intellij.lang.javascript.config;

/**
 * The "importsNotUsedAsValues" compiler option: "remove", "preserve" or "error".
 */
public enum JSImportsValues {
  REMOVE,
  PRESERVE,
  ERROR
}
