package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * A type that stands for another one it wraps; readers that look through it use the original type.
 */
public interface JSWrapperType extends JSType {
  @NotNull JSType getOriginalType();
}
