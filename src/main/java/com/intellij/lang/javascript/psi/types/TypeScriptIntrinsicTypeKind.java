/*
 * Names the four TypeScript intrinsic string-mapping types and maps source text back to them.
 * fromString matches exact, case-sensitive names and returns null for null or unknown text, so
 * "uppercase" gives null.
 */
package com.intellij.lang.javascript.psi.types;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum TypeScriptIntrinsicTypeKind {

  UPPERCASE("Uppercase"),
  LOWERCASE("Lowercase"),
  CAPITALIZE("Capitalize"),
  UNCAPITALIZE("Uncapitalize");

  /**
   * Holds all four constants in an unmodifiable set.
   */
  public static final Set<TypeScriptIntrinsicTypeKind> STRING_MAPPINGS =
    Collections.unmodifiableSet(EnumSet.of(UPPERCASE, LOWERCASE, CAPITALIZE, UNCAPITALIZE));

  private final @NotNull String myName;

  TypeScriptIntrinsicTypeKind(@NotNull String name) {
    myName = name;
  }

  @NotNull
  String getName() {
    return myName;
  }

  @Nullable
  public static TypeScriptIntrinsicTypeKind fromString(@Nullable String text) {
    if (text == null) return null;
    // These literals repeat the constructor names, so a new constant also needs its own case here.
    switch (text) {
      case "Uppercase":
        return UPPERCASE;
      case "Lowercase":
        return LOWERCASE;
      case "Capitalize":
        return CAPITALIZE;
      case "Uncapitalize":
        return UNCAPITALIZE;
      default:
        return null;
    }
  }
}
