// Stand-in for the host platform's CompositeElement: an inner node of the plain syntax tree; its PSI comes from the
// language's ParserDefinition.createElement (created once).
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub, adding, removing and replacing children only relink the parent, sibling, first and
 * last links and fire no tree-change events, unlike the platform, whose tree edits report changes
 * through its change machinery.
 */
public class CompositeElement extends TreeElement {
  private TreeElement myFirstChild;
  private TreeElement myLastChild;
  private volatile PsiElement myWrapper;

  public CompositeElement(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public TreeElement getFirstChildNode() {
    return myFirstChild;
  }

  @Override
  public TreeElement getLastChildNode() {
    return myLastChild;
  }

  @Override
  public @NotNull CharSequence getChars() {
    StringBuilder sb = new StringBuilder();
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) sb.append(child.getChars());
    return sb;
  }

  @Override
  public @NotNull String getText() {
    return getChars().toString();
  }

  @Override
  public int getTextLength() {
    int length = 0;
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) length += child.getTextLength();
    return length;
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(EMPTY_ARRAY);
  }

  public int countChildren(@Nullable TokenSet filter) {
    return getChildren(filter).length;
  }

  @Override
  public @Nullable ASTNode findLeafElementAt(int offset) {
    int start = 0;
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      int length = child.getTextLength();
      if (offset < start + length) return child.findLeafElementAt(offset - start);
      start += length;
    }
    return null;
  }

  public @Nullable PsiElement findChildByRoleAsPsiElement(int role) {
    return null;
  }

  /** Appends [child] as the last child (the tree builder's way). */
  public void rawAddChildren(@NotNull TreeElement child) {
    insertBefore(child, null);
  }

  private void insertBefore(@NotNull TreeElement child, @Nullable TreeElement anchor) {
    if (child.myParent != null) child.myParent.removeChild(child);
    child.myParent = this;
    if (anchor == null) {
      child.myPrev = myLastChild;
      child.myNext = null;
      if (myLastChild != null) myLastChild.myNext = child;
      else myFirstChild = child;
      myLastChild = child;
    }
    else {
      child.myNext = anchor;
      child.myPrev = anchor.myPrev;
      if (anchor.myPrev != null) anchor.myPrev.myNext = child;
      else myFirstChild = child;
      anchor.myPrev = child;
    }
  }

  @Override
  public void addChild(@NotNull ASTNode child) {
    insertBefore((TreeElement)child, null);
  }

  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    insertBefore((TreeElement)child, (TreeElement)anchorBefore);
  }

  @Override
  public void addLeaf(@NotNull IElementType leafType, @NotNull CharSequence leafText, @Nullable ASTNode anchorBefore) {
    addChild(new LeafPsiElement(leafType, leafText), anchorBefore);
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
    TreeElement element = (TreeElement)child;
    if (element.myParent != this) return;
    if (element.myPrev != null) element.myPrev.myNext = element.myNext;
    else myFirstChild = element.myNext;
    if (element.myNext != null) element.myNext.myPrev = element.myPrev;
    else myLastChild = element.myPrev;
    element.myParent = null;
    element.myNext = null;
    element.myPrev = null;
  }

  @Override
  public void removeRange(@NotNull ASTNode firstNodeToRemove, @Nullable ASTNode firstNodeToKeep) {
    ASTNode node = firstNodeToRemove;
    while (node != null && node != firstNodeToKeep) {
      ASTNode next = node.getTreeNext();
      removeChild(node);
      node = next;
    }
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    ASTNode next = oldChild.getTreeNext();
    removeChild(oldChild);
    addChild(newChild, next);
  }

  @Override
  public void replaceAllChildrenToChildrenOf(@NotNull ASTNode anotherParent) {
    removeRange(myFirstChild == null ? new CompositeElement(getElementType()) : myFirstChild, null);
    addChildren(anotherParent.getFirstChildNode() == null ? new CompositeElement(getElementType()) : anotherParent.getFirstChildNode(), null, null);
  }

  @Override
  public void addChildren(@NotNull ASTNode firstChild, @Nullable ASTNode firstChildToNotAdd, @Nullable ASTNode anchorBefore) {
    if (firstChild.getTreeParent() == null && firstChild.getTreeNext() == null && firstChild.getFirstChildNode() == null &&
        firstChild instanceof CompositeElement) {
      return;
    }
    ASTNode node = firstChild;
    while (node != null && node != firstChildToNotAdd) {
      ASTNode next = node.getTreeNext();
      addChild(node, anchorBefore);
      node = next;
    }
  }

  @Override
  public @NotNull Object clone() {
    CompositeElement clone = (CompositeElement)super.clone();
    clone.myFirstChild = null;
    clone.myLastChild = null;
    clone.myWrapper = null;
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) clone.rawAddChildren((TreeElement)child.clone());
    return clone;
  }

  @Override
  public PsiElement getPsi() {
    PsiElement wrapper = myWrapper;
    if (wrapper == null) {
      synchronized (this) {
        wrapper = myWrapper;
        if (wrapper == null) myWrapper = wrapper = createPsiNoLock();
      }
    }
    return wrapper;
  }

  protected PsiElement createPsiNoLock() {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getElementType().getLanguage());
    if (definition != null) return definition.createElement(this);
    return new ASTWrapperPsiElement(this);
  }

  public com.intellij.psi.PsiManager getManager() {
    return com.intellij.psi.PsiManager.getInstance(getPsi().getProject());
  }

  public void setPsi(@NotNull PsiElement psi) {
    myWrapper = psi;
  }
}
