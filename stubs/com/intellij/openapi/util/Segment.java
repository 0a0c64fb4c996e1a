// Stand-in for the host platform's Segment: a start/end offset pair.
package com.intellij.openapi.util;

public interface Segment {
  int getStartOffset();

  int getEndOffset();
}
