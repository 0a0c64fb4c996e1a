package com.intellij.lang.javascript.config;

/**
 * The "module" compiler option of a tsconfig.json/jsconfig.json, as far as resolve tells the kinds apart.
 */
public enum JSModuleTarget {
  COMMON_JS,
  NODENEXT,
  OTHER
}
