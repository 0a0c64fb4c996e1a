// Stand-in for the host platform's HintManagerImpl: only the marker for actions that leave open hints alone.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.LightweightHint;

public class HintManagerImpl {
  public interface ActionToIgnore {
  }

  private static final HintManagerImpl INSTANCE = new HintManagerImpl();
  private volatile LightweightHint myLastEditorHint;

  public static HintManagerImpl getInstanceImpl() {
    return INSTANCE;
  }

  /**
   * The stand-in has no editor window to show the hint in: it keeps the hint as the last one shown.
   */
  public void showEditorHint(LightweightHint hint, Editor editor, short constraint, int flags, int timeout, boolean reviveOnEditorChange) {
    myLastEditorHint = hint;
  }

  /** Shows the hint as the six-argument form does; the point and the hint info are not used with no editor window. */
  public void showEditorHint(LightweightHint hint, Editor editor, java.awt.Point p, int flags, int timeout, boolean reviveOnEditorChange,
                             short constraint) {
    showEditorHint(hint, editor, constraint, flags, timeout, reviveOnEditorChange);
  }

  /** Where a hint shows beside a visual position of the editor: the position's point in the content component. */
  public static java.awt.Point getHintPosition(LightweightHint hint, Editor editor, com.intellij.openapi.editor.VisualPosition pos, short constraint) {
    int offset = editor.logicalPositionToOffset(editor.visualToLogicalPosition(pos));
    if (editor.getContentComponent() instanceof javax.swing.text.JTextComponent text) {
      try {
        java.awt.geom.Rectangle2D view = text.modelToView2D(offset);
        if (view != null) return new java.awt.Point((int)view.getX(), (int)view.getY());
      }
      catch (javax.swing.text.BadLocationException ignored) {
      }
    }
    return new java.awt.Point(0, pos.line * editor.getLineHeight());
  }

  public LightweightHint getLastEditorHint() {
    return myLastEditorHint;
  }
}
