// Stand-in for the host platform's TreeElement: a node of the plain syntax tree (parent and sibling links; offsets computed from the text lengths).
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeElement extends UserDataHolderBase implements ASTNode, Cloneable {
  private final @NotNull IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;

  protected TreeElement(@NotNull IElementType type) {
    myType = type;
  }

  @Override
  public @NotNull IElementType getElementType() {
    return myType;
  }

  @Override
  public CompositeElement getTreeParent() {
    return myParent;
  }

  @Override
  public TreeElement getTreeNext() {
    return myNext;
  }

  @Override
  public TreeElement getTreePrev() {
    return myPrev;
  }

  @Override
  public int getStartOffset() {
    int offset = 0;
    TreeElement element = this;
    while (element.myParent != null) {
      for (TreeElement prev = element.myPrev; prev != null; prev = prev.myPrev) offset += prev.getTextLength();
      element = element.myParent;
    }
    return offset;
  }

  @Override
  public int getStartOffsetInParent() {
    int offset = 0;
    for (TreeElement prev = myPrev; prev != null; prev = prev.myPrev) offset += prev.getTextLength();
    return offset;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public @NotNull String getText() {
    return getChars().toString();
  }

  @Override
  public boolean textContains(char c) {
    CharSequence chars = getChars();
    for (int i = 0; i < chars.length(); i++) {
      if (chars.charAt(i) == c) return true;
    }
    return false;
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull IElementType type) {
    return findChildByType(type, null);
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull IElementType type, @Nullable ASTNode anchor) {
    for (ASTNode child = anchor != null ? anchor : getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet) {
    return findChildByType(typesSet, null);
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet, @Nullable ASTNode anchor) {
    for (ASTNode child = anchor != null ? anchor : getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (typesSet.contains(child.getElementType())) return child;
    }
    return null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends PsiElement> T getPsi(@NotNull Class<T> clazz) {
    PsiElement psi = getPsi();
    return clazz.isInstance(psi) ? (T)psi : null;
  }

  @Override
  public @NotNull Object clone() {
    try {
      TreeElement clone = (TreeElement)super.clone();
      clone.myParent = null;
      clone.myNext = null;
      clone.myPrev = null;
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Here the copy is a detached clone with no parent, unlike the platform, which puts a copy into
   * a dummy holder so that it sits inside a file.
   */
  @Override
  public @NotNull ASTNode copyElement() {
    return (ASTNode)clone();
  }

  /**
   * In this stub, copyable user data is the same store as plain user data, unlike the platform,
   * which keeps it under its own key apart from ordinary user data.
   */
  @Override
  public <T> @Nullable T getCopyableUserData(@NotNull com.intellij.openapi.util.Key<T> key) {
    return getUserData(key);
  }

  @Override
  public <T> void putCopyableUserData(@NotNull com.intellij.openapi.util.Key<T> key, @Nullable T value) {
    putUserData(key, value);
  }

  public void rawRemove() {
    if (myParent != null) myParent.removeChild(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}
