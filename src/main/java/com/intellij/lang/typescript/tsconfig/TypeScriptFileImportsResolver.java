package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSFileImportsResolver;

/**
 * An import resolver of a TypeScript config; the one of higher priority is asked first.
 */
public interface TypeScriptFileImportsResolver extends JSFileImportsResolver {
  default int getPriority() {
    return 0;
  }
}
