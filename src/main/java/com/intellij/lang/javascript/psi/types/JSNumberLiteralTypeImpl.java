/*
 * Keeps a number literal as a Double, parses it back from its text with Double.valueOf, and prints
 * whole values without a fractional part. Its primitive type is number, made with the same source.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * A number literal type, such as {@code 1} or {@code 0.5}.
 */
public final class JSNumberLiteralTypeImpl extends JSLiteralType<Double> {
  public JSNumberLiteralTypeImpl(@NotNull Double literal, boolean allowWidening, @NotNull JSTypeSource source) {
    super(literal, allowWidening, source);
  }

  /** Read back by the type serializer. */
  public JSNumberLiteralTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull Double parseLiteral(@NotNull String text) {
    return Double.valueOf(text);
  }

  @Override
  protected @NotNull String getLiteralText() {
    // Whole values below 2^63 in magnitude print as a long: 1.0 gives "1" and -3.0 gives "-3".
    // Anything else prints as Double does: 0.5 gives "0.5", 1e20 gives "1.0E20", NaN fails the
    // equality and gives "NaN", and Infinity fails the bound and gives "Infinity".
    return getLiteral().doubleValue() == Math.rint(getLiteral()) && Math.abs(getLiteral()) < 0x1p63 ? String.valueOf(getLiteral().longValue()) : String.valueOf(getLiteral());
  }

  @Override
  public @NotNull String getValueAsString() {
    return getLiteralText();
  }

  @Override
  protected @NotNull JSLiteralType<Double> copy(@NotNull Double literal, boolean allowWidening, @NotNull JSTypeSource source) {
    return new JSNumberLiteralTypeImpl(literal, allowWidening, source);
  }

  @Override
  public @NotNull JSPrimitiveType asPrimitiveType() {
    // Widening drops the value and keeps the source.
    return new JSNumberType(getSource());
  }
}
