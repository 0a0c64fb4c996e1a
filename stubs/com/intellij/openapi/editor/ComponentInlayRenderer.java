// Stand-in for the host platform's ComponentInlayRenderer: the renderer of an inlay that shows a Swing component.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class ComponentInlayRenderer<T extends JComponent> implements EditorCustomElementRenderer {
  private final T myComponent;
  private final @Nullable ComponentInlayAlignment myAlignment;

  public ComponentInlayRenderer(@NotNull T component, @Nullable ComponentInlayAlignment alignment) {
    myComponent = component;
    myAlignment = alignment;
  }

  public @NotNull T getComponent() {
    return myComponent;
  }

  public @Nullable ComponentInlayAlignment getAlignment() {
    return myAlignment;
  }

  /**
   * Ignores the alignment and takes the preferred width; the platform sizes by alignment.
   */
  @Override
  public int calcWidthInPixels(@NotNull Inlay<?> inlay) {
    return myComponent.getPreferredSize().width;
  }
}
