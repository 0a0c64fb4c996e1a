package com.intellij.lang.typescript.library;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * The TypeScript standard library files (lib.*.d.ts).
 */
public final class TypeScriptLibraries {
  private static final String LIB_PREFIX = "lib.";
  private static final String DECLARATION_SUFFIX = ".d.ts";

  private final @Nullable File myLibraryDirectory;
  private final @Nullable VirtualFile myLibraryVirtualDirectory;
  private final boolean myBundled;

  /**
   * No library folder.
   */
  public TypeScriptLibraries() {
    this(null, null, false);
  }

  /**
   * The library files of a folder, given on disk or as a virtual file; bundled for those shipped with the IDE.
   */
  public TypeScriptLibraries(@Nullable File libraryDirectory, @Nullable VirtualFile libraryVirtualDirectory, boolean bundled) {
    myLibraryDirectory = libraryDirectory;
    myLibraryVirtualDirectory = libraryVirtualDirectory;
    myBundled = bundled;
  }

  /**
   * The part of a standard library file name between "lib." and ".d.ts" ("lib.es2015.core.d.ts" gives "es2015.core");
   * the same string instance where the name is not that of a standard library file.
   */
  public static @NotNull String trimLibFileName(@NotNull String name) {
    if (name.length() > LIB_PREFIX.length() + DECLARATION_SUFFIX.length() &&
        name.startsWith(LIB_PREFIX) && name.endsWith(DECLARATION_SUFFIX)) {
      return name.substring(LIB_PREFIX.length(), name.length() - DECLARATION_SUFFIX.length());
    }
    return name;
  }
}
