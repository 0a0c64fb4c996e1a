package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * A type that can be distributed over the members of a union it wraps (e.g. a decorated or conditional type).
 */
public interface JSDistributedType extends JSType {
  @NotNull JSType distributeType();
}
