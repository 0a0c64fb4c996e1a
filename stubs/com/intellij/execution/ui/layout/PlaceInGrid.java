// Stand-in for the host platform's PlaceInGrid: where a tab of the run window sits.
package com.intellij.execution.ui.layout;

public enum PlaceInGrid {
  left, center, right, bottom
}
