// Stand-in for the host platform's PatternHyperlinkPart: what a capturing group of a link pattern holds.
package com.intellij.execution.filters;

public enum PatternHyperlinkPart {
  PATH,
  LINE,
  COLUMN
}
