/*
 * A contextual union that reuses the intersection implementation for storage and transformation
 * but renders its members joined by "|".
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public final class JSContextualUnionTypeImpl extends JSIntersectionTypeImpl implements JSContextualUnionType {
  @ApiStatus.Internal
  public JSContextualUnionTypeImpl(@NotNull JSTypeSource source, @NotNull Collection<? extends JSType> _types) {
    super(source, _types);
  }

  @Override
  @NotNull
  protected JSType createType(@NotNull List<JSType> transformedTypes, @NotNull JSTypeSource newSource, boolean isSimpleTransformer) {
    // Simple transformers rebuild this class directly from the transformed list, while other
    // transformers go through JSCompositeTypeFactory.createContextualUnionType.
    if (isSimpleTransformer) return new JSContextualUnionTypeImpl(newSource, transformedTypes);
    return JSCompositeTypeFactory.createContextualUnionType(transformedTypes, newSource);
  }

  @Override
  @NotNull
  protected String getTypeSeparatorChar() {
    return "|";
  }
}
