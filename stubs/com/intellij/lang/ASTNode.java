// Stand-in for the host platform's ASTNode: a node of the syntax tree (see com.intellij.psi.impl.source.tree for the plain tree).
package com.intellij.lang;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ASTNode extends UserDataHolder {
  ASTNode[] EMPTY_ARRAY = new ASTNode[0];

  @NotNull IElementType getElementType();

  @NotNull String getText();

  @NotNull CharSequence getChars();

  boolean textContains(char c);

  int getStartOffset();

  default int getStartOffsetInParent() {
    ASTNode parent = getTreeParent();
    return parent == null ? 0 : getStartOffset() - parent.getStartOffset();
  }

  int getTextLength();

  @NotNull TextRange getTextRange();

  @Nullable ASTNode getTreeParent();

  @Nullable ASTNode getFirstChildNode();

  @Nullable ASTNode getLastChildNode();

  @Nullable ASTNode getTreeNext();

  @Nullable ASTNode getTreePrev();

  ASTNode @NotNull [] getChildren(@Nullable TokenSet filter);

  void addChild(@NotNull ASTNode child);

  void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore);

  void addLeaf(@NotNull IElementType leafType, @NotNull CharSequence leafText, @Nullable ASTNode anchorBefore);

  void removeChild(@NotNull ASTNode child);

  void removeRange(@NotNull ASTNode firstNodeToRemove, @Nullable ASTNode firstNodeToKeep);

  void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild);

  void replaceAllChildrenToChildrenOf(@NotNull ASTNode anotherParent);

  void addChildren(@NotNull ASTNode firstChild, @Nullable ASTNode firstChildToNotAdd, @Nullable ASTNode anchorBefore);

  @NotNull Object clone();

  @NotNull ASTNode copyElement();

  @Nullable ASTNode findLeafElementAt(int offset);

  /**
   * Copyable user data is the ordinary user data in this stub, for reading and writing alike; in
   * the platform it is a separate store, the one carried over when a node is copied.
   */
  default <T> @Nullable T getCopyableUserData(@NotNull Key<T> key) {
    return getUserData(key);
  }

  default <T> void putCopyableUserData(@NotNull Key<T> key, @Nullable T value) {
    putUserData(key, value);
  }

  @Nullable ASTNode findChildByType(@NotNull IElementType type);

  @Nullable ASTNode findChildByType(@NotNull IElementType type, @Nullable ASTNode anchor);

  @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet);

  @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet, @Nullable ASTNode anchor);

  PsiElement getPsi();

  <T extends PsiElement> T getPsi(@NotNull Class<T> clazz);
}
