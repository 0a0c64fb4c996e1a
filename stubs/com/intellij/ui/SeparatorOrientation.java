// Stand-in for the host platform's SeparatorOrientation: which way a separator line runs.
package com.intellij.ui;

public enum SeparatorOrientation {
  HORIZONTAL, VERTICAL
}
