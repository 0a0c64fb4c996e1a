// Stand-in for the host platform's ILazyParseableElementTypeBase: an element type whose lazily parsed node (a chameleon) it parses on first access.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public interface ILazyParseableElementTypeBase {
  /** Parses the chameleon's text; returns the first of the nodes that become its children. */
  ASTNode parseContents(@NotNull ASTNode chameleon);
}
