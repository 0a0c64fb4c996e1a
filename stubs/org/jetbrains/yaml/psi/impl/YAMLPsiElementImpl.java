// Stand-in for the YAML plug-in's YAMLPsiElementImpl: an element of a YAML file's tree as read from the file's text (see
// YAMLFileImpl); it knows its parent, its range in the file and its children.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.YAMLPsiElement;

import java.util.Arrays;

public abstract class YAMLPsiElementImpl extends PsiElementBase implements YAMLPsiElement {
  private @Nullable PsiElement myParent;
  private @Nullable TextRange myTextRange;

  /** Places the element in its file's tree: under the parent, at the range of the file's text. */
  public void setParentAndRange(@NotNull PsiElement parent, @NotNull TextRange range) {
    myParent = parent;
    myTextRange = range;
  }

  @Override
  public @Nullable PsiElement getParent() {
    return myParent;
  }

  @Override
  public @Nullable TextRange getTextRange() {
    return myTextRange;
  }

  @Override
  public int getTextLength() {
    return myTextRange == null ? -1 : myTextRange.getLength();
  }

  @Override
  public int getStartOffsetInParent() {
    TextRange parentRange = myParent == null ? null : myParent.getTextRange();
    return myTextRange == null || parentRange == null ? -1 : myTextRange.getStartOffset() - parentRange.getStartOffset();
  }

  /** The element's text in the file. */
  @Override
  public String getText() {
    PsiFile file = getContainingFile();
    String fileText = file == null ? null : file.getText();
    return fileText == null || myTextRange == null ? null : myTextRange.substring(fileText);
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public @Nullable PsiElement getFirstChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  @Override
  public @Nullable PsiElement getLastChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[children.length - 1];
  }

  @Override
  public @Nullable PsiElement getNextSibling() {
    if (myParent == null) return null;
    PsiElement[] siblings = myParent.getChildren();
    int index = Arrays.asList(siblings).indexOf(this);
    return index < 0 || index + 1 >= siblings.length ? null : siblings[index + 1];
  }

  @Override
  public @Nullable PsiElement getPrevSibling() {
    if (myParent == null) return null;
    PsiElement[] siblings = myParent.getChildren();
    int index = Arrays.asList(siblings).indexOf(this);
    return index <= 0 ? null : siblings[index - 1];
  }

  /** The deepest element of this one's subtree at the offset (relative to this element's start). */
  @Override
  public @Nullable PsiElement findElementAt(int offset) {
    if (myTextRange == null) return null;
    int fileOffset = myTextRange.getStartOffset() + offset;
    for (PsiElement child : getChildren()) {
      TextRange childRange = child.getTextRange();
      if (childRange != null && childRange.getStartOffset() <= fileOffset && fileOffset < childRange.getEndOffset()) {
        return child.findElementAt(fileOffset - childRange.getStartOffset());
      }
    }
    return this;
  }

  @Override
  public boolean isValid() {
    PsiFile file = getContainingFile();
    return file != null && file.isValid();
  }

  @Override
  public @NotNull Language getLanguage() {
    return YAMLLanguage.INSTANCE;
  }
}
