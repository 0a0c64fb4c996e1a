package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecursiveTypeTransformer;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * A type transformer that transforms each type of a hierarchy once per resolved id: types that resolve to the same type share
 * one result. A copy it makes of an unchanged type is therefore useless, and tests report it.
 */
public abstract class JSCacheableTypeTransformerResolvedIdBase implements JSRecursiveTypeTransformer {
  private final Map<JSResolvedTypeId, JSType> myCache = new HashMap<>();

  @Override
  public @NotNull JSType transformRecursive(@NotNull JSType type,
                                            @NotNull java.util.function.Function<? super Function<? super JSType, ? extends JSType>, ? extends JSType> applyStep) {
    JSResolvedTypeId id = type.getResolvedTypeId();
    JSType cached = myCache.get(id);
    if (cached != null) return cached;
    JSType result = applyStep.apply(this);
    myCache.put(id, result);
    return result;
  }
}
