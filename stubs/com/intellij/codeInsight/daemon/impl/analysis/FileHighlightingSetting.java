// Stand-in for the host platform's FileHighlightingSetting: how much analysis a file gets.
package com.intellij.codeInsight.daemon.impl.analysis;

public enum FileHighlightingSetting {
  SKIP_HIGHLIGHTING,
  SKIP_INSPECTION,
  ESSENTIAL,
  FORCE_HIGHLIGHTING
}
