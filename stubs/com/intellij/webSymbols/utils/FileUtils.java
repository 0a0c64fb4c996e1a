// Stand-in for the web-symbols plug-in's FileUtils: the file a light copy was made from.
package com.intellij.webSymbols.utils;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

public final class FileUtils {
  public static @NotNull VirtualFile findOriginalFile(@NotNull VirtualFile file) {
    VirtualFile result = file;
    while (result instanceof LightVirtualFile light && light.getOriginalFile() != null) {
      result = light.getOriginalFile();
    }
    return result;
  }
}
