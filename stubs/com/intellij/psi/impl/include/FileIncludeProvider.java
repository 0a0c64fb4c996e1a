// Stand-in for the host platform's FileIncludeProvider: the extension that reads the include directives of the files it accepts.
package com.intellij.psi.impl.include;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileContent;
import org.jetbrains.annotations.NotNull;

public abstract class FileIncludeProvider {
  public static final ExtensionPointName<FileIncludeProvider> EP_NAME = ExtensionPointName.create("com.intellij.include.provider");

  public abstract @NotNull String getId();

  public abstract boolean acceptFile(@NotNull VirtualFile file);

  public abstract FileIncludeInfo @NotNull [] getIncludeInfos(@NotNull FileContent content);
}
