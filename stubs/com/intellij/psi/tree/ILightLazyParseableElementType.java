// Stand-in for the host platform's ILightLazyParseableElementType: a lazily parsed element type that also parses a light-tree chameleon.
package com.intellij.psi.tree;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.LighterLazyParseableNode;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import org.jetbrains.annotations.NotNull;

public interface ILightLazyParseableElementType {
  @NotNull FlyweightCapableTreeStructure<LighterASTNode> parseContents(@NotNull LighterLazyParseableNode chameleon);
}
