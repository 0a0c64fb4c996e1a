// Stand-in for the host platform's LighterAST: a syntax tree seen through its light nodes (root, parent, children).
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class LighterAST {
  public abstract @NotNull LighterASTNode getRoot();

  public abstract @Nullable LighterASTNode getParent(@NotNull LighterASTNode node);

  public abstract @NotNull List<LighterASTNode> getChildren(@NotNull LighterASTNode parent);
}
