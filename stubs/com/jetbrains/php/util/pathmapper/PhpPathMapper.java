// Stand-in for the PHP plug-in's PhpPathMapper: maps paths printed by a PHP run to the project's files (no remote interpreter here, so paths stay as printed).
package com.jetbrains.php.util.pathmapper;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class PhpPathMapper {
  private final Project project;

  private PhpPathMapper(@NotNull Project project) {
    this.project = project;
  }

  public static @NotNull PhpPathMapper create(@NotNull Project project) {
    return new PhpPathMapper(project);
  }
}
