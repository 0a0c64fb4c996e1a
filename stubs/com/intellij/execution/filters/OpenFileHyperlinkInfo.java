// Stand-in for the host platform's OpenFileHyperlinkInfo: a console link to a file at a line and column (no editor opens here).
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class OpenFileHyperlinkInfo implements HyperlinkInfo {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myLine;
  private final int myColumn;
  private com.intellij.pom.Navigatable myNavigatable;

  public OpenFileHyperlinkInfo(@NotNull Project project, @NotNull VirtualFile file, int line, int column) {
    myProject = project;
    myFile = file;
    myLine = line;
    myColumn = column;
  }

  /** A link that goes where the file descriptor points. */
  public OpenFileHyperlinkInfo(@NotNull com.intellij.pom.Navigatable descriptor) {
    this(null, ((com.intellij.openapi.fileEditor.OpenFileDescriptor)descriptor).getFile(), 0, 0);
    myNavigatable = descriptor;
  }

  public OpenFileHyperlinkInfo(@NotNull Project project, @NotNull VirtualFile file, int line) {
    this(project, file, line, 0);
  }

  public @NotNull VirtualFile getVirtualFile() {
    return myFile;
  }

  public int getLine() {
    return myLine;
  }

  public int getColumn() {
    return myColumn;
  }

  /** The file at the start of the link's line, for a line inside the file; null otherwise. */
  public @org.jetbrains.annotations.Nullable com.intellij.openapi.fileEditor.OpenFileDescriptor getDescriptor() {
    try {
      String text = new String(myFile.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      int offset = 0;
      for (int line = 0; line < myLine; line++) {
        offset = text.indexOf('\n', offset) + 1;
        if (offset == 0) return null;
      }
      return new com.intellij.openapi.fileEditor.OpenFileDescriptor(myProject, myFile, offset + myColumn);
    }
    catch (java.io.IOException e) {
      return null;
    }
  }

  /** A link made from a descriptor opens it; the stand-in has no editor to open other links in. */
  @Override
  public void navigate(@NotNull Project project) {
    if (myNavigatable != null) myNavigatable.navigate(true);
  }
}
