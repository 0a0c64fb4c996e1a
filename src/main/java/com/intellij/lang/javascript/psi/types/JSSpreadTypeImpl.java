package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The type of a spread element; see {@link JSSpreadType}. It stands for its elements, so it substitutes to their type.
 */
public final class JSSpreadTypeImpl extends JSIterableComponentTypeImpl implements JSSpreadType {
  public JSSpreadTypeImpl(@NotNull JSType iterableType, @NotNull JSTypeSource source) {
    super(iterableType, source);
  }

  /** Read back by the type serializer. */
  public JSSpreadTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  public @NotNull JSType getComponentType() {
    return computeComponentType(getIterableType().substitute());
  }

  @Override
  protected @NotNull JSIterableComponentTypeImpl create(@NotNull JSType iterableType, @NotNull JSTypeSource source) {
    return new JSSpreadTypeImpl(iterableType, source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("...");
    getIterableType().buildTypeText(format, builder);
  }
}
