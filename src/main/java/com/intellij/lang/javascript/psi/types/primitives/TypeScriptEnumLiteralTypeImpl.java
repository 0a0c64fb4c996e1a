/*
 * Wraps an enum member's value as a literal type that prints as the member's qualified name rather
 * than as the value. Copies keep that name, and asPrimitiveType widens the type to string or
 * number by the Java type of the value.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

/**
 * The literal type of one enum member: the member's value (a string or a number), shown by the member's qualified name.
 */
public final class TypeScriptEnumLiteralTypeImpl<T> extends JSLiteralType<T> implements TypeScriptEnumLiteralType<T> {
  private final @NotNull String myEnumFieldName;

  public TypeScriptEnumLiteralTypeImpl(@NotNull T literal, @NotNull String enumFieldName, @NotNull JSTypeSource source) {
    // The flag passed up is always false, including for copies, because copy ignores the
    // allowWidening it receives.
    super(literal, false, source);
    myEnumFieldName = enumFieldName;
  }

  @Override
  public @NotNull String getEnumFieldName() {
    return myEnumFieldName;
  }

  @Override
  protected @NotNull T parseLiteral(@NotNull String text) {
    // There is no text form to parse back, so any attempt to rebuild this type from serialized
    // text fails here.
    throw new UnsupportedOperationException("enum literal types are not serialized");
  }

  @Override
  protected @NotNull String getLiteralText() {
    // The literal text is the qualified name, such as Color.Red, and not the member's value.
    return myEnumFieldName;
  }

  @Override
  protected @NotNull JSLiteralType<T> copy(@NotNull T literal, boolean allowWidening, @NotNull JSTypeSource source) {
    return new TypeScriptEnumLiteralTypeImpl<>(literal, myEnumFieldName, source);
  }

  @Override
  public @NotNull JSPrimitiveType asPrimitiveType() {
    // A String value widens to string and any other value widens to number, both with this type's
    // source; for example, the value "red" gives JSStringType and the value 1 gives JSNumberType.
    return getLiteral() instanceof String ? new JSStringType(getSource()) : new JSNumberType(getSource());
  }
}
