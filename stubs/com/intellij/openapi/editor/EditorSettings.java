// Stand-in for the host platform's EditorSettings: the view settings of one editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class EditorSettings {
  static final @NotNull Key<EditorSettings> KEY = Key.create("EditorSettings");

  private boolean myLineNumbersShown;
  private boolean myFoldingOutlineShown;
  private boolean myGutterIconsShown = true;
  private boolean myShowIntentionBulb = true;
  private boolean myCaretInsideTabs;

  public boolean isGutterIconsShown() {
    return myGutterIconsShown;
  }

  public void setGutterIconsShown(boolean value) {
    myGutterIconsShown = value;
  }

  private boolean myRightMarginShown = true;

  public boolean isRightMarginShown() {
    return myRightMarginShown;
  }

  public void setRightMarginShown(boolean value) {
    myRightMarginShown = value;
  }

  public boolean isShowIntentionBulb() {
    return myShowIntentionBulb;
  }

  public void setShowIntentionBulb(boolean value) {
    myShowIntentionBulb = value;
  }

  public boolean isCaretInsideTabs() {
    return myCaretInsideTabs;
  }

  public void setCaretInsideTabs(boolean value) {
    myCaretInsideTabs = value;
  }
  private boolean myUseSoftWraps;

  private int myLineCursorWidth = 2;

  public int getLineCursorWidth() {
    return myLineCursorWidth;
  }

  public void setLineCursorWidth(int width) {
    myLineCursorWidth = width;
  }

  public boolean isUseSoftWraps() {
    return myUseSoftWraps;
  }

  public void setUseSoftWraps(boolean value) {
    myUseSoftWraps = value;
  }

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
