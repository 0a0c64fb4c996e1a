/*
 * Two ways to write a node's items, each holding a bundle key; toString looks that key up in
 * DiagramBundle, so the shown text is the localized message, not the constant name.
 */
package com.intellij.diagram.settings;

import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * How the items of a node are written.
 */
public enum DiagramNodeItemStyle {
  PLAIN("diagram.node.item.style.plain"),
  UML("diagram.node.item.style.uml");

  private final @NotNull String myKey;

  DiagramNodeItemStyle(@NotNull String key) {
    myKey = key;
  }

  @Override
  public @Nls String toString() {
    return DiagramBundle.message(myKey);
  }
}
