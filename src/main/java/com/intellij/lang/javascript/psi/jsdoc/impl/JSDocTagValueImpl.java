/*
 * Serves a slice of a block tag's text as a PSI child of that tag: text, length and offset come
 * from the stored range, which is relative to the tag, and the file range adds the tag's own
 * start.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;

/**
 * The value of a block tag: a range of the tag's text.
 */
public class JSDocTagValueImpl extends PsiElementBase implements JSDocTagValue {
  private final @NotNull JSDocTag myTag;
  private final @NotNull TextRange myRangeInTag;

  JSDocTagValueImpl(@NotNull JSDocTag tag, @NotNull TextRange rangeInTag) {
    myTag = tag;
    myRangeInTag = rangeInTag;
  }

  @Override
  public PsiElement getParent() {
    return myTag;
  }

  @Override
  public PsiFile getContainingFile() {
    return myTag.getContainingFile();
  }

  @Override
  public String getText() {
    return myRangeInTag.substring(myTag.getText());
  }

  @Override
  public int getStartOffsetInParent() {
    return myRangeInTag.getStartOffset();
  }

  @Override
  public int getTextLength() {
    return myRangeInTag.getLength();
  }

  @Override
  public TextRange getTextRange() {
    // A range 8..16 in a tag starting at file offset 100 gives 108..116; the tag itself adds its
    // comment's start.
    return myRangeInTag.shiftRight(myTag.getTextRange().getStartOffset());
  }
}
