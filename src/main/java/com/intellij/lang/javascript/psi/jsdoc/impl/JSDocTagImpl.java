package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block tag of a doc comment. The comment is one token, so the tag is a range of its text: from the at sign to the
 * end of the tag's last word, before the next tag or the end of the comment.
 */
public class JSDocTagImpl extends PsiElementBase implements JSDocTag {
  private final @NotNull JSDocComment myComment;
  private final int myIndex;
  private final @NotNull TextRange myRangeInComment;
  private final @NotNull String myName;
  private final @Nullable TextRange myValueRange;
  private final @Nullable String myTypeText;
  private final @Nullable String myNamepathText;

  /**
   * @param valueRange the type part (with its braces, if written with them), relative to the tag
   */
  JSDocTagImpl(@NotNull JSDocComment comment,
               int index,
               @NotNull TextRange rangeInComment,
               @NotNull String name,
               @Nullable TextRange valueRange,
               @Nullable String typeText,
               @Nullable String namepathText) {
    myComment = comment;
    myIndex = index;
    myRangeInComment = rangeInComment;
    myName = name;
    myValueRange = valueRange;
    myTypeText = typeText;
    myNamepathText = namepathText;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull JSDocTagDefinition getTagDefinition() {
    return JSDocBlockTags.definitionFor(myName);
  }

  @Override
  public boolean is(@NotNull JSDocTagDefinition definition) {
    return getTagDefinition() == definition;
  }

  @Override
  public @Nullable JSDocTagValue getValue() {
    return myValueRange != null ? new JSDocTagValueImpl(this, myValueRange) : null;
  }

  @Override
  public @Nullable String getTypeText() {
    return myTypeText;
  }

  @Override
  public @Nullable String getNamepathText() {
    return myNamepathText;
  }

  @Override
  public PsiElement getParent() {
    return myComment;
  }

  /** The next tag of the comment; null after the last. */
  @Override
  public PsiElement getNextSibling() {
    JSDocTag[] tags = myComment.getTags();
    return myIndex + 1 < tags.length ? tags[myIndex + 1] : null;
  }

  /** The tag before this one in the comment; null before the first. */
  @Override
  public PsiElement getPrevSibling() {
    return myIndex > 0 ? myComment.getTags()[myIndex - 1] : null;
  }

  @Override
  public PsiFile getContainingFile() {
    return myComment.getContainingFile();
  }

  @Override
  public String getText() {
    return myRangeInComment.substring(myComment.getText());
  }

  @Override
  public int getStartOffsetInParent() {
    return myRangeInComment.getStartOffset();
  }

  @Override
  public int getTextLength() {
    return myRangeInComment.getLength();
  }

  @Override
  public TextRange getTextRange() {
    return myRangeInComment.shiftRight(myComment.getTextRange().getStartOffset());
  }

  @Override
  public String toString() {
    return "JSDocTag:" + myName;
  }
}
