package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.Nullable;

/**
 * The value of a enum member: a string, a number, or neither where it is computed at run time.
 */
public final class EnumConstantValue {
  private final @Nullable String myStringValue;
  private final @Nullable Double myNumericValue;

  public EnumConstantValue(@Nullable String stringValue, @Nullable Double numericValue) {
    myStringValue = stringValue;
    myNumericValue = numericValue;
  }

  public @Nullable String getStringValue() {
    return myStringValue;
  }

  public @Nullable Double getNumericValue() {
    return myNumericValue;
  }

  /** The value as code: a string in double quotes, a whole number without a fraction; null for neither. */
  public @Nullable String getAsString() {
    if (myStringValue != null) return "\"" + myStringValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    if (myNumericValue == null) return null;
    return myNumericValue == Math.rint(myNumericValue) && !myNumericValue.isInfinite()
           ? String.valueOf(myNumericValue.longValue()) : String.valueOf(myNumericValue);
  }
}
