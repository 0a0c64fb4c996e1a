// Stand-in for the host platform's ExportableOrderEntry: a dependency with a scope that can be exported to dependents.
package com.intellij.openapi.roots;

import org.jetbrains.annotations.NotNull;

public interface ExportableOrderEntry extends OrderEntry {
  boolean isExported();

  @NotNull DependencyScope getScope();
}
