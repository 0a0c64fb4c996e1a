// Stand-in for the host platform's ProjectExtensionPointName: project-level extensions (the same list for every project here).
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ProjectExtensionPointName<T> extends BaseExtensionPointName<T> {
  public ProjectExtensionPointName(@NotNull String name) {
    super(name);
  }

  @SuppressWarnings("unchecked")
  public @NotNull List<T> getExtensions(@NotNull AreaInstance areaInstance) {
    return (List<T>)host.Registry.extensionList(getName());
  }
}
