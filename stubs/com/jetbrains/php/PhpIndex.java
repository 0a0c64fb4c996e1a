// Stand-in for the PHP plug-in's PhpIndex: the index of PHP declarations, which the stand-in host does not build.
package com.jetbrains.php;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public final class PhpIndex {
  public static @NotNull PhpIndex getInstance(@NotNull Project project) {
    return new PhpIndex();
  }

  /** Nothing is indexed, so no class is found. */
  public @NotNull Collection<PhpClass> getClassesByFQN(@NotNull String fqn) {
    return List.of();
  }
}
