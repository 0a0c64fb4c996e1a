package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecursiveTypeTransformer;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A type transformer that transforms each type instance of a hierarchy once: a subtree shared by several parents is transformed
 * the first time and then taken from the cache. Subclasses may leave whole subtrees untouched with isCompletelyIgnored.
 */
public abstract class JSCacheableTypeTransformerBase implements JSRecursiveTypeTransformer {
  private final Map<JSType, JSType> myCache = new IdentityHashMap<>();

  protected boolean isCompletelyIgnored(@NotNull JSType type) {
    return false;
  }

  @Override
  public @NotNull JSType transformRecursive(@NotNull JSType type,
                                            @NotNull java.util.function.Function<? super Function<? super JSType, ? extends JSType>, ? extends JSType> applyStep) {
    if (isCompletelyIgnored(type)) return type;
    JSType cached = myCache.get(type);
    if (cached != null) return cached;
    JSType result = applyStep.apply(this);
    myCache.put(type, result);
    return result;
  }
}
