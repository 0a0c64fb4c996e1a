// Stand-in for the host platform's PersistentFSConstants: size limits of files the IDE reads.
package com.intellij.openapi.vfs;

public final class PersistentFSConstants {
  private PersistentFSConstants() {
  }

  /** Files larger than this get no code insight (as SingleRootFileViewProvider.isTooLargeForIntelligence). */
  public static int getMaxIntellisenseFileSize() {
    return 2_500_000;
  }
}
