// Stand-in for the host platform's ScriptFileUtil: paths of scripts held in memory (script://...), not on disk.
package com.intellij.execution.util;

import org.jetbrains.annotations.NotNull;

public final class ScriptFileUtil {
  public static final String MEMORY_SCRIPT_PREFIX = "script://";

  private ScriptFileUtil() {
  }

  public static boolean isMemoryScriptPath(@NotNull String path) {
    return path.startsWith(MEMORY_SCRIPT_PREFIX);
  }
}
