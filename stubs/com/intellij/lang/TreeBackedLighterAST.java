// Stand-in for the host platform's TreeBackedLighterAST: a light syntax tree over a built node tree, leaves as token nodes.
package com.intellij.lang;

import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TreeBackedLighterAST extends LighterAST {
  private final ASTNode myRoot;

  public TreeBackedLighterAST(@NotNull ASTNode root) {
    myRoot = root;
  }

  @Override
  public @NotNull LighterASTNode getRoot() {
    return wrap(myRoot);
  }

  @Override
  public @Nullable LighterASTNode getParent(@NotNull LighterASTNode node) {
    ASTNode parent = unwrap(node).getTreeParent();
    return parent == null ? null : wrap(parent);
  }

  @Override
  public @NotNull List<LighterASTNode> getChildren(@NotNull LighterASTNode parent) {
    List<LighterASTNode> children = new ArrayList<>();
    for (ASTNode child = unwrap(parent).getFirstChildNode(); child != null; child = child.getTreeNext()) {
      children.add(wrap(child));
    }
    return children;
  }

  public static @NotNull ASTNode unwrap(@NotNull LighterASTNode node) {
    return ((NodeWrapper)node).myNode;
  }

  public static @NotNull LighterASTNode wrap(@NotNull ASTNode node) {
    return node instanceof LeafElement ? new TokenNodeWrapper(node) : new NodeWrapper(node);
  }

  private static class NodeWrapper implements LighterASTNode {
    final ASTNode myNode;

    NodeWrapper(ASTNode node) {
      myNode = node;
    }

    @Override
    public @NotNull IElementType getTokenType() {
      return myNode.getElementType();
    }

    @Override
    public int getStartOffset() {
      return myNode.getStartOffset();
    }

    @Override
    public int getEndOffset() {
      return myNode.getStartOffset() + myNode.getTextLength();
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof NodeWrapper && ((NodeWrapper)o).myNode == myNode;
    }

    @Override
    public int hashCode() {
      return myNode.hashCode();
    }
  }

  private static final class TokenNodeWrapper extends NodeWrapper implements LighterASTTokenNode {
    TokenNodeWrapper(ASTNode node) {
      super(node);
    }

    @Override
    public @NotNull CharSequence getText() {
      return myNode.getChars();
    }
  }
}
