// Stand-in for the host platform's ValidationInfo: a validation message and the component it concerns.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public final class ValidationInfo {
  public final @NotNull String message;
  public final @Nullable JComponent component;
  public boolean warning;

  public ValidationInfo(@NotNull String message, @Nullable JComponent component) {
    this.message = message;
    this.component = component;
  }

  public ValidationInfo(@NotNull String message) {
    this(message, null);
  }

  /** The same problem, reported on the given component. */
  public @NotNull ValidationInfo forComponent(@Nullable JComponent component) {
    ValidationInfo result = new ValidationInfo(message, component);
    result.warning = warning;
    return result;
  }

  /** Marks the problem as a warning, which still lets the input be used. */
  public @NotNull ValidationInfo asWarning() {
    warning = true;
    return this;
  }
}
