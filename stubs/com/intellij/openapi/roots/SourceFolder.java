// Stand-in for the platform's SourceFolder: a source or test root of a module's content, with the package its files start in.
package com.intellij.openapi.roots;

import org.jetbrains.annotations.NotNull;

public interface SourceFolder {
  @NotNull String getPackagePrefix();
}
