// Stand-in for the web-symbols plug-in's WebTypesFileSystemIconLoader: icons named in web-types, read relative to the web-types' files.
package com.intellij.webSymbols.webTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.io.IOException;
import java.util.List;

/**
 * Loads the icon at the path beside the first context file that has it; null if none or
 * unreadable.
 */
public final class WebTypesFileSystemIconLoader {
  private final List<VirtualFile> myContext;

  public WebTypesFileSystemIconLoader(@NotNull List<VirtualFile> context) {
    myContext = context;
  }

  public @Nullable Icon loadIcon(@NotNull String path) {
    for (VirtualFile file : myContext) {
      VirtualFile dir = file.getParent();
      VirtualFile icon = dir == null ? null : dir.findFileByRelativePath(path);
      if (icon == null) continue;
      try {
        return new ImageIcon(icon.contentsToByteArray());
      }
      catch (IOException e) {
        return null;
      }
    }
    return null;
  }
}
