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

  /**
   * The type of {@code this} inside the function where the type declares it; null otherwise.
   */
  default @Nullable JSType getThisType() {
    return null;
  }

  /**
   * The function or method the type was built from; null where it comes from elsewhere (a written function type).
   */
  default @Nullable JSFunctionItem getSourceFunctionItem() {
    return getSourceElement() instanceof JSFunctionItem functionItem ? functionItem : null;
  }
}
