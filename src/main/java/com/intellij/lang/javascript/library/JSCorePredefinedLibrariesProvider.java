package com.intellij.lang.javascript.library;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The predefined library files (core JavaScript, DOM and others) bundled with the plug-in.
 */
public final class JSCorePredefinedLibrariesProvider {

  private JSCorePredefinedLibrariesProvider() {
  }

  /**
   * All bundled predefined library files; the plug-in bundles none here.
   */
  public static @NotNull Set<VirtualFile> getAllJSPredefinedLibraryFiles() {
    return Collections.emptySet();
  }
}
