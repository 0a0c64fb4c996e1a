package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.ICompositeElementType;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of a composite JavaScript node that builds its own AST node.
 */
public abstract class JSCompositeElementType extends JSElementType implements ICompositeElementType {
  public JSCompositeElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public abstract @NotNull ASTNode createCompositeNode();
}
