/*
 * A string literal type whose value is the literal text itself, with no parsing. getLiteralText
 * quotes and escapes it for display, copy keeps this class when a derived literal is made, and
 * asPrimitiveType widens it to the string type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * A string literal type, such as {@code "a"}.
 */
public class JSStringLiteralTypeImpl extends JSLiteralType<String> {
  public JSStringLiteralTypeImpl(@NotNull String literal, boolean allowWidening, @NotNull JSTypeSource source) {
    super(literal, allowWidening, source);
  }

  /** Read back by the type serializer. */
  public JSStringLiteralTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull String parseLiteral(@NotNull String text) {
    // The literal's value is its text, so parsing returns it unchanged.
    return text;
  }

  @Override
  protected @NotNull String getLiteralText() {
    // Backslashes are escaped before quotes; the other order would double the backslash added
    // before each quote. Example: a"b\ becomes "a\"b\\".
    return "\"" + getLiteral().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  @Override
  protected @NotNull JSLiteralType<String> copy(@NotNull String literal, boolean allowWidening, @NotNull JSTypeSource source) {
    return new JSStringLiteralTypeImpl(literal, allowWidening, source);
  }

  @Override
  public @NotNull JSPrimitiveType asPrimitiveType() {
    return new JSStringType(getSource());
  }
}
