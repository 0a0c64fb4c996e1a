package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The number keys of a type ({@code Extract<keyof T, number>}): once T is known, the union of its numeric property names as
 * number literals, and {@code number} where it has a string or number index signature.
 */
public final class JSTypeNumericKeyTypeImpl extends JSOperandTypeBase {
  public JSTypeNumericKeyTypeImpl(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
  }

  /**
   * Read back by the type serializer: the type whose keys are taken.
   */
  public JSTypeNumericKeyTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType type) {
    return type instanceof JSGenericParameterType ? keepWithOperand(type) : JSTypeKeyTypeImpl.keysOf(type, true, getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Extract<keyof ");
    myType.buildTypeText(format, builder);
    builder.append(", number>");
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new JSTypeNumericKeyTypeImpl(type, source);
  }
}
