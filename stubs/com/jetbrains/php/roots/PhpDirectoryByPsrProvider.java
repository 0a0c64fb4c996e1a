// Stand-in for the PHP plug-in's PhpDirectoryByPsrProvider: maps namespaces to folders by PSR-4.
package com.jetbrains.php.roots;

import com.intellij.openapi.roots.SourceFolder;
import org.jetbrains.annotations.NotNull;

public final class PhpDirectoryByPsrProvider {
  private PhpDirectoryByPsrProvider() {
  }

  /** The namespace prefix of the folder's files. */
  public static @NotNull String getFolderPrefix(@NotNull SourceFolder folder) {
    return folder.getPackagePrefix();
  }
}
