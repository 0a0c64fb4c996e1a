// Stand-in for the host platform's IProjectStore: where a project keeps its files and settings.
package com.intellij.openapi.components.impl.stores;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public interface IProjectStore {
  @NotNull Path getProjectBasePath();
}
