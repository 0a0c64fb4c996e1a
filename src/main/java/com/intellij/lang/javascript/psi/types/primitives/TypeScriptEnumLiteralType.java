package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import org.jetbrains.annotations.NotNull;

/**
 * The literal type of one member of a TypeScript enum ({@code Color.Red}): the member's value as a literal, known by the
 * member's qualified name.
 */
public interface TypeScriptEnumLiteralType<T> extends JSPrimitiveLiteralType<T> {
  /**
   * The qualified name of the enum member, such as {@code Color.Red}.
   */
  @NotNull String getEnumFieldName();
}
