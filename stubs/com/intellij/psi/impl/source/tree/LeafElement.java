// Stand-in for the host platform's LeafElement: a token of the plain syntax tree, holding its text.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LeafElement extends TreeElement {
  private CharSequence myText;

  protected LeafElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type);
    myText = text;
  }

  @Override
  public @NotNull CharSequence getChars() {
    return myText;
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  public void rawReplaceWithText(@NotNull String newText) {
    myText = newText;
  }

  /**
   * This stub changes the text in place and returns the same leaf, unlike the platform, where a
   * leaf of the same type with the new text takes this leaf's place in the tree and that new leaf
   * is returned.
   */
  public @NotNull LeafElement replaceWithText(@NotNull String newText) {
    rawReplaceWithText(newText);
    return this;
  }

  @Override
  public ASTNode getFirstChildNode() {
    return null;
  }

  @Override
  public ASTNode getLastChildNode() {
    return null;
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    return EMPTY_ARRAY;
  }

  @Override
  public @Nullable ASTNode findLeafElementAt(int offset) {
    return offset >= 0 && offset < getTextLength() ? this : null;
  }

  private static UnsupportedOperationException leaf() {
    return new UnsupportedOperationException("a leaf has no children");
  }

  @Override
  public void addChild(@NotNull ASTNode child) {
    throw leaf();
  }

  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    throw leaf();
  }

  @Override
  public void addLeaf(@NotNull IElementType leafType, @NotNull CharSequence leafText, @Nullable ASTNode anchorBefore) {
    throw leaf();
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
    throw leaf();
  }

  @Override
  public void removeRange(@NotNull ASTNode firstNodeToRemove, @Nullable ASTNode firstNodeToKeep) {
    throw leaf();
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    throw leaf();
  }

  @Override
  public void replaceAllChildrenToChildrenOf(@NotNull ASTNode anotherParent) {
    throw leaf();
  }

  @Override
  public void addChildren(@NotNull ASTNode firstChild, @Nullable ASTNode firstChildToNotAdd, @Nullable ASTNode anchorBefore) {
    throw leaf();
  }

  @Override
  public abstract PsiElement getPsi();

  @Override
  public String toString() {
    return getElementType() + "('" + myText + "')";
  }
}
