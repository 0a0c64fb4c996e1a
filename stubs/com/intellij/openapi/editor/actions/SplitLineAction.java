// Stand-in for the host platform's SplitLineAction: Split Line, an Enter that keeps the caret where it is; marks its data context.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.util.Key;

public final class SplitLineAction {
  public static final Key<Boolean> SPLIT_LINE_KEY = Key.create("SplitLineAction.SPLIT_LINE_KEY");

  private SplitLineAction() {
  }
}
