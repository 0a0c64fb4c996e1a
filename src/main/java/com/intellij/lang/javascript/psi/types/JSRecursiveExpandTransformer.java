package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * A transformation of a type hierarchy that looks at each type in its expanded form: {@link #expand} gives that form,
 * {@link #processExpanded} the replacement, or {@link JSTypeBaseImpl#getSelfNoTransformationType()} to keep the type and go on
 * into its nested types.
 */
public abstract class JSRecursiveExpandTransformer extends JSCacheableTypeTransformerBase {
  private final boolean myKeepUnchangedExpansion;

  /**
   * @param keepUnchangedExpansion whether a type whose expansion is kept stays as it was written rather than expanded
   */
  protected JSRecursiveExpandTransformer(boolean keepUnchangedExpansion) {
    myKeepUnchangedExpansion = keepUnchangedExpansion;
  }

  protected abstract @NotNull JSType expand(@NotNull JSType type);

  protected abstract @NotNull JSType processExpanded(@NotNull JSType expandedType);

  @Override
  public JSType fun(JSType type) {
    JSType expanded = expand(type);
    JSType result = processExpanded(expanded);
    if (result == JSTypeBaseImpl.getSelfNoTransformationType()) {
      // returning the type itself makes the hierarchy walk copy it with its nested types transformed
      return myKeepUnchangedExpansion ? type : expanded;
    }
    return result;
  }
}
