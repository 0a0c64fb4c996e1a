package com.intellij.diagram.components;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows the mouse over a node and shows the quick documentation hint of what is under it: the element
 * the subclass names for the mouse position, as a tooltip of the component under the mouse.
 */
public abstract class DiagramNodeQuickDocHintManager {
  private final @NotNull DiagramNode<?> myNode;
  private final @NotNull DiagramBuilder myBuilder;
  private @Nullable Object myCurrentDocOwner;

  protected DiagramNodeQuickDocHintManager(@NotNull DiagramNode<?> node, @NotNull DiagramBuilder builder) {
    myNode = node;
    myBuilder = builder;
  }

  protected @NotNull DiagramNode<?> getNode() {
    return myNode;
  }

  protected @NotNull DiagramBuilder getBuilder() {
    return myBuilder;
  }

  /**
   * The element whose documentation belongs to the mouse position, or null.
   */
  protected abstract @Nullable Object getDocOwnerFor(@NotNull MouseEvent event);

  /**
   * The area, in the header's coordinates, that the doc owner covers.
   */
  protected abstract @NotNull Rectangle getDocOwnerBounds(Object docOwner);

  public void onMouseMoved(@NotNull MouseEvent event) {
    Object docOwner = getDocOwnerFor(event);
    if (Objects.equals(docOwner, myCurrentDocOwner)) return;
    myCurrentDocOwner = docOwner;
    if (event.getComponent() instanceof JComponent) {
      ((JComponent)event.getComponent()).setToolTipText(docOwner == null ? null : docOwner.toString());
    }
  }

  public void onMouseExited(@Nullable MouseEvent event) {
    myCurrentDocOwner = null;
  }

  public @Nullable Object getCurrentDocOwner() {
    return myCurrentDocOwner;
  }
}
