package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * A type named by reference whose declarations can be looked up.
 */
public interface JSResolvableType extends JSType {
  @NotNull
  JSResolvedTypeInfo resolveType();
}
