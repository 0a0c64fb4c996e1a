package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * A type that declares type parameters of its own (a generic function type).
 */
public interface JSTypeWithGenericParameters extends JSType {
  @NotNull Set<JSTypeGenericId> getGenericIds();
}
