// Stand-in for the host platform's SharedImplUtil: helpers shared by the tree implementations.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;

public final class SharedImplUtil {
  private SharedImplUtil() {
  }

  /** The char table of the file the node is in; a node outside any file keeps its texts as they are. */
  public static @NotNull CharTable findCharTableByTree(@NotNull ASTNode tree) {
    for (ASTNode node = tree; node != null; node = node.getTreeParent()) {
      if (node instanceof FileElement) return ((FileElement)node).getCharTable();
    }
    return text -> text;
  }
}
