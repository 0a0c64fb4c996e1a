// Stand-in for the host platform's LazyRangeMarkerFactory: range markers of file positions, made on the file's document.
package com.intellij.openapi.editor;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LazyRangeMarkerFactory {
  private static final LazyRangeMarkerFactory ourInstance = new LazyRangeMarkerFactory();

  public static @NotNull LazyRangeMarkerFactory getInstance(@NotNull Project project) {
    return ourInstance;
  }

  /** A marker at the line (0-based) and column of the file; null when there is no file, no document or no such line. */
  public RangeMarker createRangeMarker(VirtualFile file, int line, int column, boolean persistent) {
    Document document = file == null ? null : FileDocumentManager.getInstance().getDocument(file);
    if (document == null || line >= document.getLineCount()) return null;
    int offset = Math.min(document.getLineStartOffset(line) + Math.max(column, 0), document.getLineEndOffset(line));
    return document.createRangeMarker(offset, offset);
  }
}
