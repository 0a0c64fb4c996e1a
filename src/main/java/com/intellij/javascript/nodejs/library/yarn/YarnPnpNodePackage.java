/*
 * Keeps a deprecated subclass of the pnp node package type at its old location. Its factory hands
 * every lookup to the newer class's create and wraps the found package's system-independent path
 * in this type, so existing callers still receive this class.
 */
package com.intellij.javascript.nodejs.library.yarn;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @deprecated Please use {@link com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage}
 */
@Deprecated(forRemoval = true)
public final class YarnPnpNodePackage extends com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage {

  private YarnPnpNodePackage(@NotNull String url) {
    super(url);
  }

  @Nullable
  public static YarnPnpNodePackage create(@NotNull Project project,
                                          @NotNull VirtualFile packageJson,
                                          @NotNull String dependencyName,
                                          boolean checkIfUnderPnp,
                                          boolean checkIfDependencyIsDeclared) {
    // Every check, including the optional under-pnp and declared-dependency checks, happens in
    // this delegated call; null means nothing was found.
    com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage rawPackage = com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage.create(
      project, packageJson, dependencyName, checkIfUnderPnp, checkIfDependencyIsDeclared
    );
    // The wrapper is built from the path alone, through the private constructor.
    return rawPackage != null ? new YarnPnpNodePackage(rawPackage.getSystemIndependentPath()) : null;
  }
}
