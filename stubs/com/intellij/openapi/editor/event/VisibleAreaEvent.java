// Stand-in for the host platform's VisibleAreaEvent: the visible part of an editor before and after it moved.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

import java.awt.Rectangle;
import java.util.EventObject;

public class VisibleAreaEvent extends EventObject {
  private final Rectangle myOldRectangle;
  private final Rectangle myNewRectangle;

  public VisibleAreaEvent(@NotNull Editor editor, Rectangle oldViewRectangle, @NotNull Rectangle newViewRectangle) {
    super(editor);
    myOldRectangle = oldViewRectangle;
    myNewRectangle = newViewRectangle;
  }


  public @NotNull Rectangle getNewRectangle() {
    return myNewRectangle;
  }
}
