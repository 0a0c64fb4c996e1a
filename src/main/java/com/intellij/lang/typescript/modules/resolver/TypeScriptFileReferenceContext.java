package com.intellij.lang.typescript.modules.resolver;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Module references of TypeScript files.
 */
public class TypeScriptFileReferenceContext {
  /**
   * The root of TypeScript's classic resolution of a non-relative name: the nearest directory, from the importing file's
   * directory upwards, that holds the name with one of the extensions.
   */
  public static @Nullable VirtualFile getClassicResolveRoot(@NotNull VirtualFile containingDirectory,
                                                            @NotNull String moduleName,
                                                            String @NotNull [] extensions) {
    for (VirtualFile dir = containingDirectory; dir != null; dir = dir.getParent()) {
      for (String extension : extensions) {
        VirtualFile file = dir.findFileByRelativePath(moduleName + extension);
        if (file != null && !file.isDirectory()) return dir;
      }
    }
    return null;
  }
}
