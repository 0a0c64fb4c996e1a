// Stand-in for the host platform's OrderEntryFix: adds jars to a module as a named library.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class OrderEntryFix {
  private OrderEntryFix() {
  }

  public static void addJarsToRoots(@NotNull List<String> jarPaths, @Nullable String libraryName, @NotNull Module module, @Nullable Object location) {
    module.getLibraries().put(libraryName == null ? jarPaths.get(0) : libraryName, List.copyOf(jarPaths));
  }
}
