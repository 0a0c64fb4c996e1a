// Stand-in for the host platform's ASTDelegatePsiElement: a PSI element that reads everything from its ASTNode.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public abstract class ASTDelegatePsiElement extends PsiElementBase {
  @Override
  public abstract @NotNull ASTNode getNode();

  /** Called after the element's subtree has changed; nothing is cached here. */
  public void subtreeChanged() {
  }

  @Override
  public @NotNull Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child instanceof com.intellij.psi.impl.source.tree.CompositeElement) result.add(child.getPsi());
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  /** Puts a copy of the element among this element's children, after the anchor (first where the anchor is null). */
  @Override
  public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, anchor == null ? getNode().getFirstChildNode() : anchor.getNode().getTreeNext());
    com.intellij.psi.PsiDocumentManager.treeEdited(getContainingFile());
    return copy.getPsi();
  }

  /** Puts a copy of the new element in this element's place in its parent. */
  @Override
  public PsiElement replace(@NotNull PsiElement newElement) {
    ASTNode copy = newElement.getNode().copyElement();
    getNode().getTreeParent().replaceChild(getNode(), copy);
    com.intellij.psi.PsiDocumentManager.treeEdited(copy.getPsi().getContainingFile());
    return copy.getPsi();
  }

  /** Takes this element out of its parent. */
  @Override
  public void delete() {
    com.intellij.psi.PsiFile file = getContainingFile();
    getNode().getTreeParent().removeChild(getNode());
    com.intellij.psi.PsiDocumentManager.treeEdited(file);
  }

  /** Takes the children from first to last, both included, out of this element. */
  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) {
    getNode().removeRange(first.getNode(), last.getNode().getTreeNext());
    com.intellij.psi.PsiDocumentManager.treeEdited(getContainingFile());
  }

  protected @Nullable PsiElement findChildByType(@NotNull IElementType type) {
    ASTNode node = getNode().findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  protected @Nullable PsiElement findChildByType(@NotNull TokenSet types) {
    ASTNode node = getNode().findChildByType(types);
    return node == null ? null : node.getPsi();
  }

  /** The PSI of the direct children of the given type, in order. */
  @SuppressWarnings("unchecked")
  protected @NotNull <T extends PsiElement> List<T> findChildrenByType(@NotNull IElementType type) {
    List<T> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) result.add((T)child.getPsi());
    }
    return result;
  }

  protected @Nullable <T extends PsiElement> T findChildByClass(@NotNull Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  protected @NotNull <T extends PsiElement> T findNotNullChildByClass(@NotNull Class<T> aClass) {
    T child = findChildByClass(aClass);
    if (child == null) throw new IllegalStateException("No " + aClass.getSimpleName() + " child in " + this);
    return child;
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> T @NotNull [] findChildrenByClass(@NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result.toArray((T[])Array.newInstance(aClass, result.size()));
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getNode().getElementType() + ")";
  }
}
