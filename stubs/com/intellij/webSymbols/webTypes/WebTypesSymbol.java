// Stand-in for the web-symbols plug-in's web-types symbol: only the source locations a symbol points to.
package com.intellij.webSymbols.webTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface WebTypesSymbol {
  sealed interface Location permits FileExport, ModuleExport, FileOffset {
  }

  /** A symbol exported from a file, the module path relative to the context files. */
  record FileExport(String moduleName, String symbolName, List<VirtualFile> context) implements Location {
    public @Nullable VirtualFile findFile() {
      return findRelative(moduleName, context);
    }
  }

  /** A symbol exported from a package by its name. */
  record ModuleExport(String moduleName, String symbolName) implements Location {
  }

  /** An offset in a file, the path relative to the context files. */
  record FileOffset(String fileName, int offset, List<VirtualFile> context) implements Location {
    public @Nullable VirtualFile findFile() {
      return findRelative(fileName, context);
    }
  }

  /** The file at the path relative to the folder of the first context file that has it. */
  private static @Nullable VirtualFile findRelative(String path, List<VirtualFile> context) {
    for (VirtualFile file : context) {
      VirtualFile dir = file.isDirectory() ? file : file.getParent();
      VirtualFile result = dir == null ? null : dir.findFileByRelativePath(path);
      if (result != null) return result;
    }
    return null;
  }
}
