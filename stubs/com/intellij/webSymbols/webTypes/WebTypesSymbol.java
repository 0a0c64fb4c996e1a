// Stand-in for the web-symbols plug-in's web-types symbol: only the source locations a symbol points to.
package com.intellij.webSymbols.webTypes;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public interface WebTypesSymbol {
  interface Location {
  }

  /** A symbol exported from a file, the module path relative to the context files. */
  record FileExport(String moduleName, String symbolName, List<VirtualFile> context) implements Location {
  }

  /** A symbol exported from a package by its name. */
  record ModuleExport(String moduleName, String symbolName) implements Location {
  }

  /** An offset in a file, the path relative to the context files. */
  record FileOffset(String fileName, int offset, List<VirtualFile> context) implements Location {
  }
}
