// Stand-in for the PHP plug-in's PhpTestDirectoryByPsrProvider: suggests a test's directory from the PSR-4 roots of composer.json, which the stand-in host does not read.
package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class PhpTestDirectoryByPsrProvider {
  protected PhpTestDirectoryByPsrProvider(@Nullable Module module) {
  }

  public abstract @NotNull PhpTestCreateInfo getTestCreateInfo();

  public abstract @NotNull String getClassNamespace();

  public abstract @Nullable VirtualFile getTargetDirectory(@NotNull Project project);

  /** With no PSR-4 roots known, no directory is suggested. */
  public @NotNull List<String> suggestDirectories(@NotNull Project project, @NotNull String namespace, @Nullable VirtualFile sourceDirectory,
                                                  @NotNull String classNamespace) {
    return List.of();
  }
}
