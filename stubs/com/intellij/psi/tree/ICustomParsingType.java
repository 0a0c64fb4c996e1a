// Stand-in for the host platform's ICustomParsingType: a token type that parses its own text into a node of the tree.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;

public interface ICustomParsingType {
  @NotNull ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table);
}
