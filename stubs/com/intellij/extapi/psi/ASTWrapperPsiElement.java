// Stand-in for the host platform's ASTWrapperPsiElement: the PSI element over one composite node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class ASTWrapperPsiElement extends ASTDelegatePsiElement {
  private final @NotNull ASTNode myNode;

  public ASTWrapperPsiElement(@NotNull ASTNode node) {
    myNode = node;
  }

  @Override
  public @NotNull ASTNode getNode() {
    return myNode;
  }
}
