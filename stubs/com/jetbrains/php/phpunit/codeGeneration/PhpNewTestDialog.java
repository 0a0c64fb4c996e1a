// Stand-in for the PHP plug-in's PhpNewTestDialog: the new-test dialog's namespace rules.
package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.NotNull;

public final class PhpNewTestDialog {
  private PhpNewTestDialog() {
  }

  /** The namespace under the test root's prefix: prefix "Tests\" and namespace "Shop" give "Tests\Shop". */
  public static @NotNull String getNamespaceWithTestPrefix(@NotNull Project project, @NotNull String folderPrefix, @NotNull PsiDirectory sourceDirectory,
                                                           @NotNull String namespace) {
    if (folderPrefix.isEmpty()) return namespace;
    if (namespace.isEmpty()) return folderPrefix;
    return folderPrefix.endsWith("\\") ? folderPrefix + namespace : folderPrefix + "\\" + namespace;
  }
}
