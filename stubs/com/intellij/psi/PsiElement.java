// Stand-in for the host platform's PsiElement: an element of a file's tree as the code sees it. The defaults
// read the element's ASTNode (getNode()), so an element over a node needs little more; an element over a node can be
// copied, and elements added to it go into its tree and from there into its file's document.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.scope.PsiScopeProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public interface PsiElement extends UserDataHolder, Iconable {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  default ASTNode getNode() {
    return null;
  }

  default @NotNull Project getProject() {
    PsiFile file = getContainingFile();
    if (file == null || file == this) throw new PsiInvalidElementAccessException(this, "no containing file");
    return file.getProject();
  }

  default @NotNull Language getLanguage() {
    ASTNode node = getNode();
    return node == null ? Language.ANY : node.getElementType().getLanguage();
  }

  default PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  default PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) result.add(child);
    return result.toArray(EMPTY_ARRAY);
  }

  default PsiElement getParent() {
    ASTNode node = getNode();
    ASTNode parent = node == null ? null : node.getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  default PsiElement getFirstChild() {
    ASTNode node = getNode();
    ASTNode child = node == null ? null : node.getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getLastChild() {
    ASTNode node = getNode();
    ASTNode child = node == null ? null : node.getLastChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getNextSibling() {
    ASTNode node = getNode();
    ASTNode sibling = node == null ? null : node.getTreeNext();
    return sibling == null ? null : sibling.getPsi();
  }

  default PsiElement getPrevSibling() {
    ASTNode node = getNode();
    ASTNode sibling = node == null ? null : node.getTreePrev();
    return sibling == null ? null : sibling.getPsi();
  }

  default PsiFile getContainingFile() {
    for (PsiElement element = this; element != null; element = element.getParent()) {
      if (element instanceof PsiFile) return (PsiFile)element;
      if (element instanceof PsiDirectory) return null;
    }
    return null;
  }

  default TextRange getTextRange() {
    ASTNode node = getNode();
    return node == null ? null : node.getTextRange();
  }

  default int getStartOffsetInParent() {
    ASTNode node = getNode();
    return node == null ? -1 : node.getStartOffsetInParent();
  }

  default TextRange getTextRangeInParent() {
    int start = getStartOffsetInParent();
    return TextRange.from(start, getTextLength());
  }

  default int getTextLength() {
    ASTNode node = getNode();
    return node == null ? -1 : node.getTextLength();
  }

  default @Nullable PsiElement findElementAt(int offset) {
    ASTNode node = getNode();
    ASTNode leaf = node == null ? null : node.findLeafElementAt(offset);
    return leaf == null ? null : leaf.getPsi();
  }

  /** The first reference whose range holds the offset, read from each reference of the elements at the offset, innermost first (within this element). */
  default @Nullable PsiReference findReferenceAt(int offset) {
    int start = getTextRange().getStartOffset();
    for (PsiElement element = findElementAt(offset); element != null; element = element.getParent()) {
      for (PsiReference reference : element.getReferences()) {
        int referenceStart = element.getTextRange().getStartOffset() - start + reference.getRangeInElement().getStartOffset();
        if (referenceStart <= offset && offset <= referenceStart + reference.getRangeInElement().getLength()) return reference;
      }
      if (element == this) break;
    }
    return null;
  }

  default int getTextOffset() {
    TextRange range = getTextRange();
    return range == null ? -1 : range.getStartOffset();
  }

  default String getText() {
    ASTNode node = getNode();
    return node == null ? null : node.getText();
  }

  default char @NotNull [] textToCharArray() {
    String text = getText();
    return text == null ? new char[0] : text.toCharArray();
  }

  default PsiElement getNavigationElement() {
    return this;
  }

  default PsiElement getOriginalElement() {
    return this;
  }

  default boolean textMatches(@NotNull CharSequence text) {
    return text.toString().equals(getText());
  }

  default boolean textMatches(@NotNull PsiElement element) {
    return java.util.Objects.equals(getText(), element.getText());
  }

  default boolean textContains(char c) {
    String text = getText();
    return text != null && text.indexOf(c) >= 0;
  }

  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  /** A copy of the element's tree, held by a file of its own (in the element's language, the element's parent its context). */
  default PsiElement copy() {
    ASTNode node = getNode();
    if (node == null) throw new UnsupportedOperationException("an element without a tree node can't be copied here");
    com.intellij.psi.impl.source.DummyHolder holder = new com.intellij.psi.impl.source.DummyHolder(getManager(), getParent(), getLanguage());
    ASTNode copy = node.copyElement();
    holder.getTreeElement().addChild(copy);
    return copy.getPsi();
  }

  default PsiElement add(@NotNull PsiElement element) {
    return addRangeBefore(element, element, null);
  }

  default PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    return addRangeBefore(element, element, anchor);
  }

  default PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    return addRangeBefore(element, element, anchor == null ? getFirstChild() : anchor.getNextSibling());
  }

  default PsiElement addRange(PsiElement first, PsiElement last) {
    return addRangeBefore(first, last, null);
  }

  /**
   * Puts copies of the elements from first to last among this element's children before the anchor (last where it is null),
   * brings the new text into the file's document at that place and returns the first copy, which now stands there.
   */
  default PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor) {
    ASTNode node = getNode();
    if (node == null) throw new UnsupportedOperationException("an element without a tree node can't be edited here");
    ASTNode added = null;
    for (PsiElement element = first; element != null; element = element == last ? null : element.getNextSibling()) {
      ASTNode copy = element.getNode().copyElement();
      node.addChild(copy, anchor == null ? null : anchor.getNode());
      if (added == null) added = copy;
    }
    PsiDocumentManager.treeEdited(getContainingFile());
    return added == null ? null : added.getPsi();
  }

  default PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
    throw new UnsupportedOperationException("editing the tree is not supported here");
  }

  default void delete() {
    throw new UnsupportedOperationException("editing the tree is not supported here");
  }

  default void deleteChildRange(PsiElement first, PsiElement last) {
    throw new UnsupportedOperationException("editing the tree is not supported here");
  }

  default PsiElement replace(@NotNull PsiElement newElement) {
    throw new UnsupportedOperationException("editing the tree is not supported here");
  }

  default void checkDelete() {
  }

  /** The scope references from this element resolve in: the whole project with its libraries here. */
  default @NotNull com.intellij.psi.search.GlobalSearchScope getResolveScope() {
    return com.intellij.psi.search.GlobalSearchScope.allScope(getProject());
  }

  /** The scope usages of this element are searched in: the whole project with its libraries here. */
  default @NotNull com.intellij.psi.search.SearchScope getUseScope() {
    return com.intellij.psi.search.GlobalSearchScope.allScope(getProject());
  }

  default void checkAdd(@NotNull PsiElement element) {
  }

  default boolean isValid() {
    PsiFile file = getContainingFile();
    return file == null || file == this || file.isValid();
  }

  default boolean isWritable() {
    return true;
  }

  default @Nullable PsiReference getReference() {
    return null;
  }

  default PsiReference @NotNull [] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  default <T> @Nullable T getCopyableUserData(@NotNull Key<T> key) {
    return getUserData(key);
  }

  default <T> void putCopyableUserData(@NotNull Key<T> key, @Nullable T value) {
    putUserData(key, value);
  }

  default boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                      @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    return true;
  }

  default @Nullable PsiElement getContext() {
    return getParent();
  }

  default boolean isPhysical() {
    return true;
  }

  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  @Override
  default Icon getIcon(int flags) {
    return null;
  }
}
