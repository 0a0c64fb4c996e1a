/*
 * Reads everything from the comment's current text with regular expressions, building nothing in
 * advance and caching nothing, so each query rescans. getTags cuts the text at each block tag's at
 * sign and hands each piece to createTag, which finds its type and namepath and wraps them in a
 * JSDocTagImpl that points back into this comment; the type and typedef queries walk those tags.
 * The flag, message, name and namespace queries skip the tags and call getTagText, which finds the
 * first tag of a kind in the raw text, then firstWord where only a name is wanted.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PSI of a documentation comment.
 */
public class JSDocCommentImpl extends ASTWrapperPsiElement implements JSDocComment {
  private static final Pattern BLOCK_TAG = Pattern.compile("(?:^|[\\s*])@([\\w-]+)");
  /**
   * In multiline mode: each line's indentation and the stars that open it, dropped from tag text.
   */
  private static final Pattern LEADING_ASTERISKS = Pattern.compile("(?m)^\\s*\\*+");

  public JSDocCommentImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * A doc comment gets a stub where its parent gets one (a stubbed element) and at the top of a file, so that the comment
   * of a declaration is read from the stubs too.
   */
  public static boolean shouldCreateStub(@NotNull ASTNode node) {
    ASTNode parent = node.getTreeParent();
    IElementType parentType = parent != null ? parent.getElementType() : null;
    // No parent means a null type and no stub.
    return parentType instanceof IFileElementType ||
           parentType instanceof IStubElementType && ((IStubElementType<?, ?>)parentType).shouldCreateStub(parent);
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
    // Static is tested first, so a comment with both tags reports STATIC.
    if (hasTag(JSDocBlockTags.STATIC)) return JSContext.STATIC;
    if (hasTag(JSDocBlockTags.INSTANCE)) return JSContext.INSTANCE;
    return JSContext.UNKNOWN;
  }

  @Override
  public @Nullable String getExplicitName() {
    // "@name ns.Shape the shape" gives "ns.Shape"; an empty name tag gives null.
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
    // Falls back to the qualifier of the explicit name: "ns.geo.Shape" gives "ns.geo"; no dot, or
    // a dot only at the start, gives null.
    return lastDot > 0 ? JSQualifiedNameImpl.fromQualifiedName(name.substring(0, lastDot)) : null;
  }

  @Override
  public JSDocTag @NotNull [] getTags() {
    String text = getText();
    // The closing star and slash are left out of the scanned body so the last tag doesn't take
    // them in.
    int bodyEnd = text.endsWith("*/") && text.length() >= 4 ? text.length() - 2 : text.length();
    Matcher matcher = BLOCK_TAG.matcher(text).region(0, bodyEnd);
    List<Integer> starts = new ArrayList<>();
    List<String> names = new ArrayList<>();
    while (matcher.find()) {
      // Group 1 begins just after the at sign, so one back is the at sign, where the tag starts.
      starts.add(matcher.start(1) - 1);
      names.add(matcher.group(1));
    }
    JSDocTag[] tags = new JSDocTag[starts.size()];
    for (int i = 0; i < tags.length; i++) {
      int start = starts.get(i);
      // A tag runs to the next tag's at sign, the last to the body end; the loop below backs off
      // over trailing whitespace and stars, so "@param a x\n * @returns y" gives "@param a x"
      // first.
      int end = i + 1 < tags.length ? starts.get(i + 1) : bodyEnd;
      while (end > start && (Character.isWhitespace(text.charAt(end - 1)) || text.charAt(end - 1) == '*')) end--;
      // New JSDocTagImpl objects are built on every call.
      tags[i] = createTag(text.substring(start, end), i, start, names.get(i));
    }
    return tags;
  }

  /**
   * Reads the type (in braces, or a bare word where the tag allows that) and the namepath of one tag; the type may also
   * follow the namepath where the tag allows that (a param or typedef tag).
   */
  private @NotNull JSDocTag createTag(@NotNull String tagText, int index, int startInComment, @NotNull String name) {
    JSDocTagDefinition definition = JSDocBlockTags.definitionFor(name);
    // Past the at sign and name only spaces and tabs are skipped, so a type on the next line
    // ("@type\n * {x}") is not read.
    int position = skipSpaces(tagText, 1 + name.length());
    TextRange typeRange = braceRange(tagText, position);
    String namepath = null;
    if (typeRange != null) position = skipSpaces(tagText, typeRange.getEndOffset());
    boolean wordFollows = position < tagText.length() && !Character.isWhitespace(tagText.charAt(position));
    // A brace left here is one braceRange couldn't close; it is read as neither a bare type nor a
    // namepath.
    if (typeRange == null && wordFollows && tagText.charAt(position) != '{' &&
        (definition == JSDocBlockTags.TYPE || definition == JSDocBlockTags.ENUM || definition == JSDocBlockTags.THIS)) {
      // "@type string" gives the range of "string" as the type.
      typeRange = new TextRange(position, wordEnd(tagText, position));
    }
    else if (definition.hasNamepath() && wordFollows && tagText.charAt(position) != '{') {
      // A bracketed name runs to the first closing bracket; with none, only "[" is taken and the
      // namepath ends up empty.
      int end = tagText.charAt(position) == '[' ? Math.max(tagText.indexOf(']', position) + 1, position + 1) : wordEnd(tagText, position);
      namepath = StringUtil.trimStart(StringUtil.trimEnd(tagText.substring(position, end), "]"), "[");
      int defaultValue = namepath.indexOf('=');
      // "@param {string} [opts.url='x'] d" arrives here as "opts.url='x'" and is cut to
      // "opts.url".
      if (defaultValue >= 0) namepath = namepath.substring(0, defaultValue);
      namepath = namepath.trim();
      // A type after the name ("@param a {string}") is read only when none came before it.
      if (typeRange == null) typeRange = braceRange(tagText, skipSpaces(tagText, end));
    }
    String typeText = null;
    if (typeRange != null) {
      typeText = typeRange.substring(tagText);
      // "{ string }" gives "string"; a bare word is kept whole.
      if (typeText.startsWith("{")) typeText = typeText.substring(1, typeText.length() - 1).trim();
    }
    return new JSDocTagImpl(this, index, TextRange.from(startInComment, tagText.length()), name, typeRange, typeText, namepath);
  }

  private static int skipSpaces(@NotNull String text, int position) {
    while (position < text.length() && (text.charAt(position) == ' ' || text.charAt(position) == '\t')) position++;
    return position;
  }

  private static int wordEnd(@NotNull String text, int position) {
    while (position < text.length() && !Character.isWhitespace(text.charAt(position))) position++;
    return position;
  }

  /** The range from the opening brace at the position to its closing brace (nested braces counted); null where none. */
  private static @Nullable TextRange braceRange(@NotNull String text, int position) {
    if (position >= text.length() || text.charAt(position) != '{') return null;
    // "{Object<{a: number}>} x" ends after the second closing brace; an unclosed "{a" gives null.
    int depth = 0;
    for (int i = position; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '{') depth++;
      else if (c == '}' && --depth == 0) return new TextRange(position, i + 1);
    }
    return null;
  }

  @Override
  public @Nullable String getType() {
    return getTagType(JSDocBlockTags.TYPE);
  }

  @Override
  public @Nullable String getReturnType() {
    return getTagType(JSDocBlockTags.RETURNS);
  }

  @Override
  public @Nullable String getThisType() {
    return getTagType(JSDocBlockTags.THIS);
  }

  @Override
  public @Nullable String getEnumType() {
    return getTagType(JSDocBlockTags.ENUM);
  }

  @Override
  public @NotNull List<Pair<String, String>> getTypedefs() {
    List<Pair<String, String>> typedefs = new ArrayList<>();
    for (JSDocTag tag : getTags()) {
      if (tag.is(JSDocBlockTags.TYPEDEF)) {
        // A typedef without a name or type gets "" there, never null.
        typedefs.add(Pair.create(StringUtil.notNullize(tag.getNamepathText()), StringUtil.notNullize(tag.getTypeText())));
      }
    }
    return typedefs;
  }

  /** The comment's typedefs; null where it declares none. */
  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    List<Pair<String, String>> typedefs = getTypedefs();
    if (typedefs.isEmpty()) return null;
    return new JSElementIndexingData() {
      @Override
      public @Nullable Collection<JSImplicitElement> getImplicitElements() {
        return null;
      }

      @Override
      public @NotNull Collection<Pair<String, String>> getTypedefs() {
        return typedefs;
      }
    };
  }

  private @Nullable String getTagType(@NotNull JSDocBlockTags definition) {
    for (JSDocTag tag : getTags()) {
      // Only the first tag of the kind counts, even when it lacks a type that a later one has.
      if (tag.is(definition)) return tag.getTypeText();
    }
    return null;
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
      // This find moves on to the next tag, whose at sign ends the value; the loop returns right
      // after, so that match isn't missed.
      int end = matcher.find() ? matcher.start(1) - 1 : text.length();
      String value = text.substring(tagEnd, Math.max(end, tagEnd));
      // A bare "@deprecated" gives "" rather than null, which hasTag relies on; " 2\n * later"
      // after a since tag becomes "2\n later".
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
