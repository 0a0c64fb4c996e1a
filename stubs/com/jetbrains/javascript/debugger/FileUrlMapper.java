// Stand-in for the JavaScript debugger API's FileUrlMapper: maps project files to the URLs they are served at, and back.
package com.jetbrains.javascript.debugger;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.util.Url;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.sourcemap.SourceFileResolver;

import java.util.List;

public abstract class FileUrlMapper {
  public static final ExtensionPointName<FileUrlMapper> EP_NAME = new ExtensionPointName<>("com.intellij.javascript.fileUrlMapper");

  public abstract @NotNull List<Url> getUrls(@NotNull VirtualFile file, @NotNull Project project, @Nullable String currentAuthority);

  public @Nullable VirtualFile getFile(@NotNull Url url, @NotNull Project project, @Nullable Url requestor) {
    return null;
  }

  public @Nullable Navigatable getNavigatable(@NotNull Url url, @NotNull Project project, @Nullable Url requestor) {
    VirtualFile file = getFile(url, project, requestor);
    return file == null ? null : new com.intellij.openapi.fileEditor.OpenFileDescriptor(project, file);
  }

  public @Nullable FileType getFileType(@NotNull Url url) {
    return null;
  }

  /** How to match the file against the sources of a source map; null for the default matching. */
  public @Nullable SourceFileResolver createSourceResolver(@NotNull VirtualFile file, @NotNull Project project) {
    return null;
  }
}
