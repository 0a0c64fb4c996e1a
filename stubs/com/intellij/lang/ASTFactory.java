// Stand-in for the host platform's ASTFactory: lets a language build its own inner tree nodes for some element types.
package com.intellij.lang;

import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ASTFactory {
  /** Null leaves the node to the default (a plain CompositeElement). */
  public @Nullable CompositeElement createComposite(@NotNull IElementType type) {
    return null;
  }
}
