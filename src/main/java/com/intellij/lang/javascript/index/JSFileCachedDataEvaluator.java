package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;

import org.jetbrains.annotations.NotNull;

/**
 * Fills in the cached data of one file while it is indexed (JSDialectSpecificHandlersFactory.newFileCachedDataEvaluator); each
 * dialect may gather more.
 */
public class JSFileCachedDataEvaluator {
  protected final @NotNull JSFileCachedData myCachedData;

  public JSFileCachedDataEvaluator(@NotNull JSFileCachedData outCachedData) {
    myCachedData = outCachedData;
  }
}
