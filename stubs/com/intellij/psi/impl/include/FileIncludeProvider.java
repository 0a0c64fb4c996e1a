// Stand-in for the host platform's FileIncludeProvider: the extension that reads the include directives of the files it accepts.
package com.intellij.psi.impl.include;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.indexing.FileContent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileIncludeProvider {
  public static final ExtensionPointName<FileIncludeProvider> EP_NAME = ExtensionPointName.create("com.intellij.include.provider");

  public abstract @NotNull String getId();

  public abstract boolean acceptFile(@NotNull VirtualFile file);

  /** Whether the provider reads the file in the project; by default as {@link #acceptFile(VirtualFile)}. */
  public boolean acceptFile(@NotNull VirtualFile file, @Nullable Project project) {
    return acceptFile(file);
  }

  /** Hands the file types the provider reads to the sink, so that their files are indexed. */
  public void registerFileTypesUsedForIndexing(@NotNull Consumer<? super FileType> fileTypeSink) {
  }

  public abstract FileIncludeInfo @NotNull [] getIncludeInfos(@NotNull FileContent content);
}
