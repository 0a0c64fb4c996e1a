// Stand-in for the host platform's old DiffUtil: tells a diff viewer's editor from others; a diff opens here in a plain
// editor, so no editor is a diff editor.
package com.intellij.openapi.diff.impl;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public final class DiffUtil {
  private DiffUtil() {
  }

  public static boolean isDiffEditor(@NotNull Editor editor) {
    return false;
  }
}
