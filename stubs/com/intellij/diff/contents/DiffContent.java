// Stand-in for the host platform's DiffContent: one side of a diff.
package com.intellij.diff.contents;

import com.intellij.openapi.fileTypes.FileType;

public interface DiffContent {
  FileType getContentType();

  /**
   * The text of the side; empty for an empty side.
   */
  String getText();
}
