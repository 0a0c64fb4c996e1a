// Stand-in for the host platform's IProjectStore: where a project keeps its files and settings.
package com.intellij.openapi.components.impl.stores;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public interface IProjectStore {
  @NotNull Path getProjectBasePath();

  /** The project's settings file, `.idea/misc.xml` under the project folder. */
  default @NotNull Path getProjectFilePath() {
    return getProjectBasePath().resolve(".idea").resolve("misc.xml");
  }
}
