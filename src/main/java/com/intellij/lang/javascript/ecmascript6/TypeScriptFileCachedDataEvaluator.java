package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.index.JSFileCachedDataEvaluator;
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;

import org.jetbrains.annotations.NotNull;

/**
 * Fills in the cached data of a TypeScript file while it is indexed (TypeScriptSpecificHandlersFactory.newFileCachedDataEvaluator).
 */
public class TypeScriptFileCachedDataEvaluator extends JSFileCachedDataEvaluator {
  public TypeScriptFileCachedDataEvaluator(@NotNull JSFileCachedData outCachedData) {
    super(outCachedData);
  }
}
