// Stand-in for the host platform's AbstractFileHyperlinkFilter: turns the file positions that parse finds in a console line into file links.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFileHyperlinkFilter implements Filter {
  private final Project myProject;
  private final @Nullable String myBaseDir;

  public AbstractFileHyperlinkFilter(@NotNull Project project, @Nullable String baseDir) {
    myProject = project;
    myBaseDir = baseDir;
  }

  public AbstractFileHyperlinkFilter(@NotNull Project project, @Nullable VirtualFile baseDir) {
    this(project, baseDir != null ? baseDir.getPath() : null);
  }

  /** The local folder at the path, or null when there is none. */
  protected static @Nullable VirtualFile findDir(@Nullable String baseDir) {
    if (baseDir == null) return null;
    VirtualFile dir = LocalFileSystem.getInstance().findFileByPath(baseDir);
    return dir != null && dir.isDirectory() ? dir : null;
  }

  public abstract @NotNull List<FileHyperlinkRawData> parse(@NotNull String line);

  /** The file of a found path: absolute, or relative to the base folder when one is given. */
  public @Nullable VirtualFile findFile(@NotNull String filePath) {
    File file = new File(filePath);
    if (!file.isAbsolute() && myBaseDir != null) file = new File(myBaseDir, filePath);
    return LocalFileSystem.getInstance().findFileByPath(file.getPath());
  }

  @Override
  public @Nullable Result applyFilter(@NotNull String line, int entireLength) {
    List<FileHyperlinkRawData> links = parse(line);
    int lineStart = entireLength - line.length();
    List<ResultItem> items = new ArrayList<>();
    for (FileHyperlinkRawData link : links) {
      VirtualFile file = findFile(link.getFilePath());
      if (file == null) continue;
      items.add(new ResultItem(lineStart + link.getHyperlinkStartInd(), lineStart + link.getHyperlinkEndInd(),
                               new OpenFileHyperlinkInfo(myProject, file, link.getDocumentLine(), link.getDocumentColumn())));
    }
    return items.isEmpty() ? null : new Result(items);
  }
}
