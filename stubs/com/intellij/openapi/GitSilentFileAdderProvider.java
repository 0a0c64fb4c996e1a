// Stand-in for the host platform's GitSilentFileAdderProvider: with no version control here, the adder gathers the marked files and hands them to nobody.
package com.intellij.openapi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class GitSilentFileAdderProvider {
  private GitSilentFileAdderProvider() {
  }

  public static @NotNull GitSilentFileAdder create(@NotNull Project project) {
    return new GitSilentFileAdder() {
      private final List<VirtualFile> myFiles = new ArrayList<>();

      @Override
      public void markFileForAdding(@NotNull VirtualFile file) {
        myFiles.add(file);
      }

      @Override
      public void finish() {
        myFiles.clear();
      }
    };
  }
}
