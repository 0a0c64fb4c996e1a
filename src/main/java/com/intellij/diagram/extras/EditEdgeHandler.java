package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramPresentationModel;

/**
 * Edits a diagram edge when the user asks to.
 */
public interface EditEdgeHandler<T> {
  void doEdit(DiagramEdge<T> edge, DiagramPresentationModel model);
}
