package com.intellij.diagram.settings;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A switchable setting that a provider adds to the diagram settings tree.
 */
public class DiagramConfigElement {
  private final @NotNull String myName;
  private final boolean myChecked;

  public DiagramConfigElement(@NotNull @Nls String name, boolean checked) {
    myName = name;
    myChecked = checked;
  }

  public @NotNull @Nls String getName() {
    return myName;
  }

  /**
   * Whether the setting is on by default.
   */
  public boolean isChecked() {
    return myChecked;
  }

  @Override
  public String toString() {
    return myName;
  }
}
