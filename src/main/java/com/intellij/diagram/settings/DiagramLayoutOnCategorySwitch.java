package com.intellij.diagram.settings;

import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * What the diagram does to its layout when a category is switched on or off.
 */
public enum DiagramLayoutOnCategorySwitch {
  NONE("diagram.layout.on.category.switch.none"),
  WITH_LIGHT_LAYOUTER("diagram.layout.on.category.switch.light"),
  WITH_CURRENT_LAYOUTER("diagram.layout.on.category.switch.current");

  private final @NotNull String myKey;

  DiagramLayoutOnCategorySwitch(@NotNull String key) {
    myKey = key;
  }

  @Override
  public @Nls String toString() {
    return DiagramBundle.message(myKey);
  }
}
