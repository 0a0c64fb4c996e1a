// Stand-in for the PHP plug-in's PhpTestCreateInfo: how one test framework names and places the test of a PHP class.
package com.jetbrains.php.testFramework;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpTestCreateInfo {
  boolean canCreateTestFor(@NotNull PhpClass phpClass);

  /** The test class's name for a class name: "Cart" gives "CartTest". */
  @NotNull String getDefaultTestName(@NotNull String className);

  @NotNull String getNamespaceWithoutPrefix(@NotNull Project project, @NotNull String sourceNamespace, @NotNull String namespace,
                                            @Nullable VirtualFile sourceDirectory);

  @Nullable String getTestNamespace(@NotNull Project project, @NotNull VirtualFile testRoot, @NotNull String namespaceWithTestPrefix,
                                    @NotNull String sourceNamespace, @NotNull String testDirectoryPath);
}
