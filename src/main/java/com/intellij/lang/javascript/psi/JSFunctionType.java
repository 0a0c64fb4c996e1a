package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The type of a function: its parameters and its return type.
 */
public interface JSFunctionType extends JSType {
  @NotNull List<JSParameterTypeDecorator> getParameters();

  @Nullable JSType getReturnType();
}
