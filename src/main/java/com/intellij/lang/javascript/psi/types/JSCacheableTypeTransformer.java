/*
 * Wraps a plain function so that it runs under the base class's identity cache, which each
 * instance keeps separately. fun only delegates to the wrapped function.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

/**
 * Caching transformer over a plain type function.
 */
public final class JSCacheableTypeTransformer extends JSCacheableTypeTransformerBase {
  private final @NotNull Function<? super JSType, ? extends JSType> myTransformation;

  public JSCacheableTypeTransformer(@NotNull Function<? super JSType, ? extends JSType> transformation) {
    myTransformation = transformation;
  }

  @Override
  public JSType fun(JSType type) {
    return myTransformation.fun(type);
  }
}
