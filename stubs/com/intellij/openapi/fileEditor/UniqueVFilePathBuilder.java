// Stand-in for the host platform's UniqueVFilePathBuilder: the name a file is shown under; here the file's own name.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class UniqueVFilePathBuilder {
  private static final UniqueVFilePathBuilder INSTANCE = new UniqueVFilePathBuilder();

  public static UniqueVFilePathBuilder getInstance() {
    return INSTANCE;
  }

  public @NotNull String getUniqueVirtualFilePath(@NotNull Project project, @NotNull VirtualFile file) {
    return file.getName();
  }
}
