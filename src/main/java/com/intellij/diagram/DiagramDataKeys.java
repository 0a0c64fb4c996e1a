/*
 * Holds the keys diagram code shares objects under. The Key constants address user data stored on
 * holders. BUILDER is a DataKey read from action data contexts, as DiagramAction.getBuilder does.
 * The class is never instantiated.
 */
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Keys under which diagram objects are kept in user data and data contexts.
 */
public final class DiagramDataKeys {
  public static final Key<DiagramBuilder> GRAPH_BUILDER = Key.create("Diagram.GraphBuilder");
  public static final Key<DiagramFileEditor> UML_FILE_EDITOR = Key.create("Diagram.FileEditor");
  public static final Key<JBPopup> UML_POPUP = Key.create("Diagram.Popup");
  public static final Key<VirtualFile> EDITOR_FILE = Key.create("Diagram.EditorFile");
  public static final Key<Object> ORIGINAL_ELEMENT = Key.create("Diagram.OriginalElement");

  /**
   * DiagramAction enables itself only when this key yields a builder.
   */
  public static final DataKey<DiagramBuilder> BUILDER = DataKey.create("Diagram.Builder");

  private DiagramDataKeys() {
  }
}
