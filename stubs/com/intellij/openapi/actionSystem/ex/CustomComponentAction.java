// Stand-in for the host platform's CustomComponentAction: an action shown in a toolbar as its own component.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface CustomComponentAction {
  /** The presentation's client property that holds the component made for it. */
  com.intellij.openapi.util.Key<JComponent> COMPONENT_KEY = com.intellij.openapi.util.Key.create("customComponent");

  @NotNull JComponent createCustomComponent(@NotNull Presentation presentation, @NotNull String place);

  /** Brings the component in line with the presentation after an update. */
  default void updateCustomComponent(@NotNull JComponent component, @NotNull Presentation presentation) {
  }
}
