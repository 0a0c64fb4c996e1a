// Stand-in for the host platform's GitSilentFileAdder: adds new files to version control without asking.
package com.intellij.openapi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface GitSilentFileAdder {
  void markFileForAdding(@NotNull VirtualFile file);

  void finish();
}
