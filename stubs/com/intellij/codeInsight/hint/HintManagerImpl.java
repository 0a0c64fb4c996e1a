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

  public LightweightHint getLastEditorHint() {
    return myLastEditorHint;
  }
}
