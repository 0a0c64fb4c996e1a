package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSImportResolveContext;

/**
 * The resolve context of a tsconfig: whether its imports may resolve to JavaScript files (allowJs).
 */
public interface TypeScriptImportResolveContext extends JSImportResolveContext {
  boolean allowJs();
}
