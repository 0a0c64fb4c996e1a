package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PSI of a documentation comment.
 */
public class JSDocCommentImpl extends ASTWrapperPsiElement implements JSDocComment {
  private static final Pattern BLOCK_TAG = Pattern.compile("(?:^|[\\s*])@([\\w-]+)");
  private static final Pattern LEADING_ASTERISKS = Pattern.compile("(?m)^\\s*\\*+");

  public JSDocCommentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull IElementType getTokenType() {
    return getNode().getElementType();
  }

  @Override
  public boolean isClassExplicitly() {
    return hasTag(JSDocBlockTags.CLASS);
  }

  @Override
  public boolean hasDeprecatedTag() {
    return hasTag(JSDocBlockTags.DEPRECATED);
  }

  @Override
  public boolean hasConstTag() {
    return hasTag(JSDocBlockTags.CONSTANT);
  }

  @Override
  public boolean hasInterfaceTag() {
    return hasTag(JSDocBlockTags.INTERFACE);
  }

  @Override
  public @Nullable String getDeprecationMessage() {
    return getTagText(JSDocBlockTags.DEPRECATED);
  }

  @Override
  public @Nullable String getSinceMessage() {
    return getTagText(JSDocBlockTags.SINCE);
  }

  @Override
  public @NotNull JSContext getJSContext() {
    if (hasTag(JSDocBlockTags.STATIC)) return JSContext.STATIC;
    if (hasTag(JSDocBlockTags.INSTANCE)) return JSContext.INSTANCE;
    return JSContext.UNKNOWN;
  }

  @Override
  public @Nullable String getExplicitName() {
    return firstWord(getTagText(JSDocBlockTags.NAME));
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return firstWord(getTagText(JSDocBlockTags.MEMBEROF)) != null;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    String memberOf = firstWord(getTagText(JSDocBlockTags.MEMBEROF));
    if (memberOf != null) return JSQualifiedNameImpl.fromQualifiedName(memberOf);
    String name = getExplicitName();
    int lastDot = name != null ? name.lastIndexOf('.') : -1;
    return lastDot > 0 ? JSQualifiedNameImpl.fromQualifiedName(name.substring(0, lastDot)) : null;
  }

  private boolean hasTag(@NotNull JSDocBlockTags tag) {
    return getTagText(tag) != null;
  }

  /**
   * The text after the first block tag of the given kind, up to the next block tag or the end of the comment, with the leading
   * asterisks of its lines dropped and trimmed; null where the comment has no such tag.
   */
  private @Nullable String getTagText(@NotNull JSDocBlockTags tag) {
    String text = StringUtil.trimEnd(getText(), "*/");
    Matcher matcher = BLOCK_TAG.matcher(text);
    while (matcher.find()) {
      if (JSDocBlockTags.definitionFor(matcher.group(1)) != tag) continue;
      int tagEnd = matcher.end();
      int end = matcher.find() ? matcher.start(1) - 1 : text.length();
      String value = text.substring(tagEnd, Math.max(end, tagEnd));
      return LEADING_ASTERISKS.matcher(value).replaceAll("").trim();
    }
    return null;
  }

  private static @Nullable String firstWord(@Nullable String text) {
    if (text == null) return null;
    String[] words = text.trim().split("\\s+", 2);
    return words[0].isEmpty() ? null : words[0];
  }
}
