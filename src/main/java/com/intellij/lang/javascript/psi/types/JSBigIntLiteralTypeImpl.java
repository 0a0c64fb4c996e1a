/*
 * Stores a bigint literal as its digit string. parseLiteral keeps the text as it is,
 * getLiteralText adds the n suffix, and asPrimitiveType widens the literal to the bigint type with
 * the same source.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * A bigint literal type, such as {@code 1n}; the literal is kept as its digits.
 */
public final class JSBigIntLiteralTypeImpl extends JSLiteralType<String> {
  public JSBigIntLiteralTypeImpl(@NotNull String literal, boolean allowWidening, @NotNull JSTypeSource source) {
    super(literal, allowWidening, source);
  }

  /** Read back by the type serializer. */
  public JSBigIntLiteralTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull String parseLiteral(@NotNull String text) {
    // The digits stay text rather than a number, so a literal of any size is kept without overflow
    // or rounding.
    return text;
  }

  @Override
  protected @NotNull String getLiteralText() {
    // For example, a literal stored as 10 is shown as 10n.
    return getLiteral() + "n";
  }

  @Override
  protected @NotNull JSLiteralType<String> copy(@NotNull String literal, boolean allowWidening, @NotNull JSTypeSource source) {
    return new JSBigIntLiteralTypeImpl(literal, allowWidening, source);
  }

  @Override
  public @NotNull JSPrimitiveType asPrimitiveType() {
    return new JSBigIntType(getSource());
  }
}
