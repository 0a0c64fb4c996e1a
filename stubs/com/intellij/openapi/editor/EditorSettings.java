// Stand-in for the host platform's EditorSettings: the view settings of one editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class EditorSettings {
  static final @NotNull Key<EditorSettings> KEY = Key.create("EditorSettings");

  private boolean myLineNumbersShown;
  private boolean myFoldingOutlineShown;

  public boolean isLineNumbersShown() {
    return myLineNumbersShown;
  }

  public void setLineNumbersShown(boolean value) {
    myLineNumbersShown = value;
  }

  public boolean isFoldingOutlineShown() {
    return myFoldingOutlineShown;
  }

  public void setFoldingOutlineShown(boolean value) {
    myFoldingOutlineShown = value;
  }
}
