// Stand-in for the host platform's EditorSettings: the view settings of one editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

/**
 * Holds one editor's view flags as plain fields with fixed starting values, not read from the
 * global editor options.
 */
public class EditorSettings {
  static final @NotNull Key<EditorSettings> KEY = Key.create("EditorSettings");

  private boolean myLineNumbersShown;
  private boolean myFoldingOutlineShown;
  private boolean myGutterIconsShown = true;
  private boolean myShowIntentionBulb = true;
  private boolean myCaretInsideTabs;
  /**
   * Stays true, as there is no setter here, unlike the platform's settings, which can turn
   * in-place rename off.
   */
  private boolean myVariableInplaceRenameEnabled = true;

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

  private boolean myVirtualSpace = true;
  private boolean myLineMarkerAreaShown = true;
  private boolean myIndentGuidesShown = true;
  private boolean myCaretRowShown = true;
  private int myAdditionalColumnsCount;
  private int myAdditionalLinesCount;

  public boolean isVirtualSpace() {
    return myVirtualSpace;
  }

  public void setVirtualSpace(boolean value) {
    myVirtualSpace = value;
  }

  public boolean isLineMarkerAreaShown() {
    return myLineMarkerAreaShown;
  }

  public void setLineMarkerAreaShown(boolean value) {
    myLineMarkerAreaShown = value;
  }

  public boolean isIndentGuidesShown() {
    return myIndentGuidesShown;
  }

  public void setIndentGuidesShown(boolean value) {
    myIndentGuidesShown = value;
  }

  public boolean isCaretRowShown() {
    return myCaretRowShown;
  }

  public void setCaretRowShown(boolean value) {
    myCaretRowShown = value;
  }

  public int getAdditionalColumnsCount() {
    return myAdditionalColumnsCount;
  }

  public void setAdditionalColumnsCount(int value) {
    myAdditionalColumnsCount = value;
  }

  public int getAdditionalLinesCount() {
    return myAdditionalLinesCount;
  }

  public void setAdditionalLinesCount(int value) {
    myAdditionalLinesCount = value;
  }

  public boolean isVariableInplaceRenameEnabled() {
    return myVariableInplaceRenameEnabled;
  }
}
