package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a single type node.
 */
public interface TypeScriptSingleType extends TypeScriptType {
  /** The name of the type as written, qualifier included ({@code ns.Type} of {@code ns.Type<A>}). */
  @Nullable String getQualifiedTypeName();

  /** The type arguments ({@code A, B} of {@code Map<A, B>}); empty where there are none. */
  JSTypeDeclaration @NotNull [] getTypeArguments();
}
