// Stand-in for the host platform's LightTreeUtil: lookups among the children of a light syntax tree node.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.LighterAST;
import com.intellij.lang.LighterASTNode;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LightTreeUtil {
  private LightTreeUtil() {
  }

  public static @Nullable LighterASTNode firstChildOfType(@NotNull LighterAST tree, @Nullable LighterASTNode node, @NotNull IElementType type) {
    if (node == null) return null;
    for (LighterASTNode child : tree.getChildren(node)) {
      if (child.getTokenType() == type) return child;
    }
    return null;
  }
}
