package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PSI of a documentation comment.
 */
public class JSDocCommentImpl extends ASTWrapperPsiElement implements JSDocComment {
  private static final Pattern BLOCK_TAG = Pattern.compile("(?:^|[\\s*])@([\\w-]+)");

  public JSDocCommentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull IElementType getTokenType() {
    return getNode().getElementType();
  }

  @Override
  public boolean isClassExplicitly() {
    Matcher matcher = BLOCK_TAG.matcher(getText());
    while (matcher.find()) {
      if (JSDocBlockTags.definitionFor(matcher.group(1)) == JSDocBlockTags.CLASS) return true;
    }
    return false;
  }
}
