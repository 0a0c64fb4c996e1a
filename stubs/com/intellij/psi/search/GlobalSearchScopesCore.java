// Stand-in for the host platform's GlobalSearchScopesCore: the names of the production and test scopes.
package com.intellij.psi.search;

import org.jetbrains.annotations.NotNull;

public final class GlobalSearchScopesCore {
  private GlobalSearchScopesCore() {
  }

  public static @NotNull String getProjectProductionFilesScopeName() {
    return "Project Production Files";
  }

  public static @NotNull String getProjectTestFilesScopeName() {
    return "Project Test Files";
  }
}
