// Stand-in for the YAML plug-in's YAMLPsiElementImpl: an element of a YAML file's tree as read from the file's text (see
// YAMLFileImpl); it knows its parent, its range in the file and its children.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLPsiElement;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.Arrays;
import java.util.regex.Matcher;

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

  /**
   * Adds the element's text at the end of this element's. A YAML element is placed at this element's column (added to a key-value, at the
   * column of its mapping value's keys, else two spaces deeper than the key), on a line of its own (its lines after the first indented as
   * far); any other element (a line break, an indent) goes in as it is. Gives the added YAML element as read back from the file.
   */
  @Override
  public PsiElement add(@NotNull PsiElement element) {
    YAMLFileImpl file = getEditableFile();
    String fileText = file.getText();
    int offset = myTextRange.getEndOffset();
    String text = element.getText();
    if (!(element instanceof YAMLPsiElement)) {
      file.replaceText(this, new TextRange(offset, offset), text);
      return element;
    }
    String indent = " ".repeat(getColumnOfAddedElements());
    String beforeInLine = fileText.substring(fileText.lastIndexOf('\n', offset - 1) + 1, offset);
    String prefix = beforeInLine.isBlank() ? indent.substring(Math.min(indent.length(), beforeInLine.length())) : "\n" + indent;
    file.replaceText(this, new TextRange(offset, offset), prefix + indentFollowingLines(text, indent));
    return file.findElementAt(offset + prefix.length(), element.getClass());
  }

  /** Puts the element's text in place of this element's (its lines after the first indented to this element's column); gives the new element as read back. */
  @Override
  public PsiElement replace(@NotNull PsiElement newElement) {
    YAMLFileImpl file = getEditableFile();
    int offset = myTextRange.getStartOffset();
    String indent = " ".repeat(YAMLUtil.getIndentInThisLine(this));
    file.replaceText(this, myTextRange, indentFollowingLines(newElement.getText(), indent));
    return file.findElementAt(offset, newElement.getClass());
  }

  private int getColumnOfAddedElements() {
    if (!(this instanceof YAMLKeyValue)) return YAMLUtil.getIndentInThisLine(this);
    YAMLValue value = ((YAMLKeyValue)this).getValue();
    return value instanceof YAMLMapping ? YAMLUtil.getIndentInThisLine(value) : YAMLUtil.getIndentInThisLine(this) + 2;
  }

  private @NotNull YAMLFileImpl getEditableFile() {
    PsiFile file = getContainingFile();
    if (!(file instanceof YAMLFileImpl) || myTextRange == null) throw new IncorrectOperationException("the element is in no YAML file");
    return (YAMLFileImpl)file;
  }

  private static @NotNull String indentFollowingLines(@NotNull String text, @NotNull String indent) {
    return text.replaceAll("\n(?=[^\n])", Matcher.quoteReplacement("\n" + indent));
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
