// Stand-in for the host platform's EditorMouseEvent: a mouse event over an editor.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseEvent;
import java.util.EventObject;

public class EditorMouseEvent extends EventObject {
  private final MouseEvent myMouseEvent;

  public EditorMouseEvent(@NotNull Editor editor, @NotNull MouseEvent mouseEvent) {
    super(editor);
    myMouseEvent = mouseEvent;
  }

  public @NotNull Editor getEditor() {
    return (Editor)getSource();
  }

  public @NotNull MouseEvent getMouseEvent() {
    return myMouseEvent;
  }

  /** The offset in the document under the mouse. */
  public int getOffset() {
    return getEditor().logicalPositionToOffset(getEditor().xyToLogicalPosition(myMouseEvent.getPoint()));
  }

  public @NotNull com.intellij.openapi.editor.VisualPosition getVisualPosition() {
    return getEditor().xyToVisualPosition(myMouseEvent.getPoint());
  }
}
