package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;

/**
 * Edits a diagram node when the user asks to (e.g. double-click).
 */
public interface EditNodeHandler<T> {
  void doEdit(DiagramNode<T> node, DiagramPresentationModel model);
}
