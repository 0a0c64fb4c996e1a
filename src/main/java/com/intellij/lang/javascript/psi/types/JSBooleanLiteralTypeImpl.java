/*
 * Stores a boolean literal. parseLiteral turns text into a Boolean and getLiteralText turns it
 * back. asPrimitiveType widens it to the boolean type with the same source, and copy keeps the
 * widening flag and source it is given.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The literal type {@code true} or {@code false}.
 */
public final class JSBooleanLiteralTypeImpl extends JSLiteralType<Boolean> {
  public JSBooleanLiteralTypeImpl(@NotNull Boolean literal, boolean allowWidening, @NotNull JSTypeSource source) {
    super(literal, allowWidening, source);
  }

  /** Read back by the type serializer. */
  public JSBooleanLiteralTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull Boolean parseLiteral(@NotNull String text) {
    // Boolean.valueOf gives true only for the text true, ignoring case; any other text becomes
    // false, so malformed text raises no error.
    return Boolean.valueOf(text);
  }

  @Override
  protected @NotNull String getLiteralText() {
    // Gives true or false, the same text parseLiteral reads, so a literal survives a write and
    // read.
    return String.valueOf(getLiteral());
  }

  @Override
  protected @NotNull JSLiteralType<Boolean> copy(@NotNull Boolean literal, boolean allowWidening, @NotNull JSTypeSource source) {
    return new JSBooleanLiteralTypeImpl(literal, allowWidening, source);
  }

  @Override
  public @NotNull JSPrimitiveType asPrimitiveType() {
    return new JSBooleanType(getSource());
  }
}
