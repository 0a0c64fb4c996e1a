/*
 * Note node whose identity is the node it annotates, so two notes on the same node have equal
 * identifying elements. It reuses that node's provider. Its text can change after creation and
 * also serves as the tooltip; it shows no icon.
 */
package com.intellij.diagram;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A note attached to a diagram node; its identifying element is the node it annotates.
 */
public class DiagramNoteNode<T extends DiagramNode<?>> extends DiagramNodeBase<T> {
  private final @NotNull T myNode;
  /**
   * Volatile, so a text change made on one thread is seen by another thread that reads the text or
   * tooltip.
   */
  private volatile @NotNull @Nls String myNoteText;

  @SuppressWarnings({"unchecked", "rawtypes"})
  public DiagramNoteNode(@NotNull T node, @NotNull @Nls String noteText) {
    // Raw cast, since the provider's type argument belongs to the annotated node and not to this
    // node's T.
    super((DiagramProvider)node.getProvider());
    myNode = node;
    myNoteText = noteText;
  }

  @Override
  public @NotNull T getIdentifyingElement() {
    return myNode;
  }

  public @NotNull @Nls String getNoteText() {
    return myNoteText;
  }

  public void setNoteText(@NotNull @Nls String noteText) {
    myNoteText = noteText;
  }

  @Override
  public @Nullable @Nls String getTooltip() {
    return myNoteText;
  }

  @Override
  public @Nullable Icon getIcon() {
    return null;
  }
}
