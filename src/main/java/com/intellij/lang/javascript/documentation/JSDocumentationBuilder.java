/*
 * Finds the element's doc comment and reads it into a method info builder when the element is a
 * function, or a symbol info builder otherwise. It then hands that builder to a printer picked by
 * the same test. Reading works on the comment's raw text: whatever comes before the first tag is
 * the description, and each tag's type, name and description are cut out of the tag text by hand.
 * Subclasses change the printed form by overriding the printer factory methods. No state is kept
 * between calls, so getDoc and getRenderedDoc each reread the comment.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocCommentVisitor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the documentation of one element: reads its doc comment (description, parameters, returns, throws, fires, type)
 * into an info builder and prints it with the printer for its kind.
 */
public class JSDocumentationBuilder extends JSDocCommentVisitor {
  /**
   * In multiline mode this strips, at each line start, the indentation, the run of asterisks and
   * one following space, so "   * Adds two" becomes "Adds two".
   */
  private static final Pattern LEADING_ASTERISKS = Pattern.compile("(?m)^\\s*\\*+ ?");
  private static final Pattern WHITESPACE = Pattern.compile("\\s+");

  private final @NotNull PsiElement myElement;
  private final @Nullable PsiElement myContextElement;
  /**
   * May be null; render then falls back to a new JavaScriptDocumentationProvider.
   */
  private final @Nullable JSDocumentationProvider myProvider;

  public JSDocumentationBuilder(@NotNull PsiElement element, @Nullable PsiElement contextElement, @Nullable JSDocumentationProvider provider) {
    myElement = element;
    myContextElement = contextElement;
    myProvider = provider;
  }

  /** The documentation HTML: the definition, then the description and sections; null where there is nothing to show. */
  public @Nullable String getDoc() {
    return render(true);
  }

  /** The description and sections, without the definition; null where there are none. */
  protected @Nullable String getRenderedDoc() {
    return render(false);
  }

  private @Nullable String render(boolean withDefinition) {
    PsiComment comment = JSDocumentationUtils.findDocComment(myElement);
    // A comment that is not a JSDoc comment is read as none: the builder stays empty, and only the
    // definition and the printer's own sections can show.
    JSDocComment docComment = comment instanceof JSDocComment jsDocComment ? jsDocComment : null;
    JSDocSimpleInfoPrinter<?> printer;
    if (myElement instanceof JSFunctionItem function) {
      JSDocMethodInfoBuilder target = new JSDocMethodInfoBuilder();
      if (docComment != null) readComment(docComment, target);
      printer = createMethodInfoPrinter(target, function, myElement, myContextElement);
    }
    else {
      JSDocSymbolInfoBuilder target = new JSDocSymbolInfoBuilder();
      if (docComment != null) readComment(docComment, target);
      printer = createSymbolInfoPrinter(target, myElement, myContextElement);
    }
    JSDocumentationProvider provider = myProvider != null ? myProvider : new JavaScriptDocumentationProvider();
    StringBuilder result = new StringBuilder();
    if (withDefinition) printer.appendDefinitionDoc(result, provider);
    printer.appendDoc(result, provider);
    // Null rather than empty HTML when nothing at all was printed.
    return result.isEmpty() ? null : result.toString();
  }

  protected @NotNull JSDocSimpleInfoPrinter<?> createMethodInfoPrinter(@NotNull JSDocMethodInfoBuilder target,
                                                                       @NotNull JSFunctionItem function,
                                                                       @NotNull PsiElement element,
                                                                       @Nullable PsiElement contextElement) {
    return new JSDocMethodInfoPrinter(target, function, element, contextElement);
  }

  protected @NotNull JSDocSimpleInfoPrinter<?> createSymbolInfoPrinter(@NotNull JSDocSymbolInfoBuilder target,
                                                                       @NotNull PsiElement element,
                                                                       @Nullable PsiElement contextElement) {
    return new JSDocSymbolInfoPrinter<>(target, element, contextElement, true);
  }

  protected @NotNull JSDocSimpleInfoPrinter<?> createSimpleInfoPrinter(@NotNull JSDocBuilderSimpleInfo target,
                                                                       @NotNull PsiElement element,
                                                                       @Nullable PsiElement contextElement) {
    return new JSDocSymbolInfoPrinter<>(target, element, contextElement, true);
  }

  /**
   * The comment's text before its first tag becomes the description; param tags (an {@code opts.url} one as an option
   * of {@code opts}), returns, throws, fires and type tags fill the builder's entries.
   */
  private static void readComment(@NotNull JSDocComment comment, @NotNull JSDocSymbolInfoBuilder target) {
    JSDocTag[] tags = comment.getTags();
    String text = comment.getText();
    // The description ends where the first tag starts, or, with no tags, just before the closing
    // delimiter.
    int descriptionEnd = tags.length > 0 ? tags[0].getStartOffsetInParent() : StringUtil.trimEnd(text, "*/").length();
    // The opening delimiter is dropped before cleaning, and a description that cleans to empty is
    // passed on as null.
    target.appendDescription(StringUtil.nullize(cleanText(StringUtil.trimStart(text.substring(0, descriptionEnd), "/**"))));
    JSDocMethodInfoBuilder method = target instanceof JSDocMethodInfoBuilder methodInfo ? methodInfo : null;
    for (JSDocTag tag : tags) {
      // A type tag is read for every kind of element; the other tags are read only into a method
      // builder and are ignored for any other element.
      if (tag.is(JSDocBlockTags.TYPE)) {
        target.type = parseType(tag.getTypeText(), comment);
      }
      else if (method != null && tag.is(JSDocBlockTags.PARAM) && tag.getNamepathText() != null) {
        // A param tag with no name is skipped, because readParameter keys the entry by that name.
        readParameter(tag, comment, method);
      }
      else if (method != null && tag.is(JSDocBlockTags.RETURNS)) {
        // A later returns tag replaces the type read from an earlier one.
        method.returnInfo.type = parseType(tag.getTypeText(), comment);
        method.returnInfo.appendDescription(StringUtil.nullize(getTagDescription(tag, false)));
      }
      else if (method != null && (tag.is(JSDocBlockTags.THROWS) || tag.is(JSDocBlockTags.FIRES))) {
        JSDocBuilderSimpleInfo info = new JSDocBuilderSimpleInfo();
        boolean fires = tag.is(JSDocBlockTags.FIRES);
        // Fired events take no type; a throws tag keeps the type written in its braces.
        info.type = fires ? null : parseType(tag.getTypeText(), comment);
        info.hasFiredEvents = fires;
        // a fired event is listed by its name, followed by what the tag says of it
        String description = getTagDescription(tag, fires);
        // For "@fires change when the value changes" the tag description is "when the value
        // changes" and the entry reads "change when the value changes"; for "@throws {Error} if
        // empty" it is "if empty".
        info.appendDescription(StringUtil.nullize(fires ? (StringUtil.notNullize(tag.getNamepathText()) + " " + description).trim() : description));
        (fires ? method.firesInfos : method.throwsInfos).add(info);
      }
    }
  }

  private static void readParameter(@NotNull JSDocTag tag, @NotNull JSDocComment comment, @NotNull JSDocMethodInfoBuilder method) {
    String name = tag.getNamepathText();
    String typeText = StringUtil.notNullize(tag.getTypeText());
    JSDocParameterInfoBuilder info = new JSDocParameterInfoBuilder();
    info.rest = typeText.startsWith("...");
    typeText = StringUtil.trimStart(typeText, "...");
    String tagText = tag.getText();
    // the name is looked for after the type, which may hold the same letters
    int nameStart = tagText.indexOf(name, tagText.indexOf('}') + 1);
    // Optional either because the type ends in = or because the name is written in square
    // brackets.
    info.optional = typeText.endsWith("=") || nameStart > 0 && tagText.charAt(nameStart - 1) == '[';
    typeText = StringUtil.trimEnd(typeText, "=");
    info.type = parseType(typeText, comment);
    // A default is taken only from between the = after the name and the closing bracket, so
    // "[a=1]" gives "1".
    int defaultStart = tagText.indexOf('=', nameStart + name.length());
    int bracketEnd = tagText.indexOf(']', nameStart);
    if (info.optional && defaultStart > 0 && defaultStart < bracketEnd) {
      info.defaultValue = StringUtil.nullize(tagText.substring(defaultStart + 1, bracketEnd).trim());
    }
    info.appendDescription(StringUtil.nullize(getTagDescription(tag, true)));

    // A dotted name attaches to the parameter named by everything before its last dot, which must
    // already be documented. "opts.url" with no earlier opts tag is kept as a parameter of its own
    // under its full name.
    int dot = name.lastIndexOf('.');
    JSDocParameterInfoBuilder owner = dot > 0 ? method.parameterInfoMap.get(name.substring(0, dot)) : null;
    if (owner != null) {
      // The options map is made on first use, so a parameter without options keeps null; options
      // stay in tag order.
      if (owner.optionsMap == null) owner.optionsMap = new LinkedHashMap<>();
      owner.optionsMap.put(name.substring(dot + 1), info);
    }
    else {
      method.parameterInfoMap.put(name, info);
    }
  }

  private static @Nullable JSType parseType(@Nullable String typeText, @NotNull JSDocComment comment) {
    if (StringUtil.isEmptyOrSpaces(typeText)) return null;
    return JSTypeParser.createTypeFromJSDoc(comment.getProject(), typeText, JSTypeSourceFactory.createTypeSource(comment, true));
  }

  /**
   * The tag's text after its name, its type in braces and (where it has one) its namepath, without a leading dash, with
   * the lines joined.
   */
  private static @NotNull String getTagDescription(@NotNull JSDocTag tag, boolean hasNamepath) {
    // The @ and the tag name are cut first. A type in braces is then skipped by counting nesting,
    // so "{{a: number}} x" keeps "x"; an unclosed brace takes the rest of the text with it.
    String text = StringUtil.trimStart(tag.getText(), "@" + tag.getName()).trim();
    if (text.startsWith("{")) {
      int depth = 0;
      int end = 0;
      while (end < text.length()) {
        char c = text.charAt(end++);
        if (c == '{') depth++;
        else if (c == '}' && --depth == 0) break;
      }
      text = text.substring(end).trim();
    }
    if (hasNamepath && !text.isEmpty()) {
      // A bracketed name such as "[a=1]" is skipped up to its closing bracket and then on to the
      // next whitespace; otherwise the first run of non-whitespace is the name. So "[a=1] - first"
      // leaves "- first", and cutting one dash gives "first".
      int end = text.startsWith("[") ? text.indexOf(']') + 1 : 0;
      while (end < text.length() && !Character.isWhitespace(text.charAt(end))) end++;
      text = text.substring(end).trim();
    }
    return cleanText(StringUtil.trimStart(text, "-"));
  }

  private static @NotNull String cleanText(@NotNull String text) {
    // Asterisks are stripped before whitespace collapses, because that pattern anchors on line
    // starts that collapsing would erase; every run of whitespace, line breaks included, then
    // becomes one space.
    return WHITESPACE.matcher(LEADING_ASTERISKS.matcher(text).replaceAll("")).replaceAll(" ").trim();
  }
}
