package com.intellij.lang.javascript.modules.diagram;

import org.jetbrains.annotations.NotNull;

final class JSModulesDiagramUtils {
  private JSModulesDiagramUtils() {
  }

  /**
   * Whether a module name is a web address (http:// or https://); such modules are never files of the project.
   */
  static boolean startsWithHttpProtocol(@NotNull String name) {
    return name.startsWith("http://") || name.startsWith("https://");
  }
}
