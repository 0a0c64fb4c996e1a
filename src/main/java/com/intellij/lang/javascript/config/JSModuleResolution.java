package com.intellij.lang.javascript.config;

/**
 * The "moduleResolution" compiler option of a tsconfig.json/jsconfig.json; UNKNOWN when the value is absent or not recognized.
 */
public enum JSModuleResolution {
  NODE,
  NODENEXT,
  BUNDLER,
  CLASSIC,
  UNKNOWN
}
