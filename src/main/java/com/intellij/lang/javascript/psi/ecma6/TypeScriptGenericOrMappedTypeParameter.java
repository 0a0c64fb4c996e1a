package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name that stands for a type within a declaration: a type parameter ({@code T} of {@code <T>}) or the key of a mapped
 * type ({@code K} of {@code [K in keyof T]}).
 */
public interface TypeScriptGenericOrMappedTypeParameter extends JSElement {
  @Nullable String getName();

  /** The id by which substitutions map the parameter to a type: its name, as type references to it have it. */
  @NotNull JSTypeGenericId getGenericId();
}
