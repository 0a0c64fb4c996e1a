// Stand-in for the host platform's CharTable: shares the texts of tree leaves.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface CharTable {
  @NotNull CharSequence intern(@NotNull CharSequence text);
}
