// Stand-in for the host platform's ILeafElementType: an element type that creates its own leaf node.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public interface ILeafElementType {
  @NotNull ASTNode createLeafNode(@NotNull CharSequence leafText);
}
