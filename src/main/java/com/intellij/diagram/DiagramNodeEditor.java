package com.intellij.diagram;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An in-place editor of a diagram node's text, started and stopped through {@link DiagramNodeEditingManager}.
 */
public interface DiagramNodeEditor {
  /**
   * @return the component the user types into.
   */
  @NotNull JComponent getEditorComponent();

  /**
   * @return the model value being edited (for example the PSI element of the node item).
   */
  @Nullable Object getEditedValue();

  /**
   * Commits the edit.
   */
  boolean stopCellEditing();

  /**
   * Drops the edit.
   */
  void cancelCellEditing();
}
