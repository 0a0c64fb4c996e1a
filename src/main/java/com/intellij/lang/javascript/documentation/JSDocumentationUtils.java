/*
 * Static helpers for JSDoc and plain comments in JavaScript and TypeScript PSI. They find the
 * comment that documents an element, render description text and inline tags into HTML, read types
 * from comments, edit tags in place, match @param tags to function parameters, and look up MDN
 * documentation for core-library symbols. Most lookups go through findDocComment, which first
 * normalizes the element (proxies, attribute lists, parameters, assignment chains). It then tries
 * a JSDoc that leads a suitable parent before scanning backwards for an earlier comment, and
 * caches the result while stubs are being built. Tag editing and parameter mapping both address
 * tags by their position in JSDocComment.getTags(), so indexes passed between them must refer to
 * the same comment state.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.codeInsight.documentation.DocumentationManagerUtil;
import com.intellij.documentation.mdn.MdnApiNamespace;
import com.intellij.documentation.mdn.MdnDocumentationKt;
import com.intellij.documentation.mdn.MdnSymbolDocumentation;
import com.intellij.ide.BrowserUtil;
import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSDocOwner;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSBinaryExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocCommentVisitor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocCustomTagsHandler;
import com.intellij.lang.javascript.psi.jsdoc.JSDocDescriptionProcessor;
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagPart;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCustomTags;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.util.JSDestructuringContext;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CharSequenceSubSequence;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocumentationUtils {
  public static final JSDocDescriptionProcessor DEFAULT_DESCRIPTION_PROCESSOR = new JSDocDescriptionProcessor() {
    @Override
    public @NotNull String transformInlineTag(@NotNull JSDocInlineTag tag) {
      return JSDocumentationUtils.transformInlineTag(tag);
    }
  };

  /**
   * Body of a character class, not a regex on its own: it lists the characters that end a name,
   * namely separators, whitespace, colons, brackets, operators, quotes and control characters
   * (\p{C}); NAME and NAME_IN_TYPE splice it inside "[^...]".
   */
  private static final String NO_NAME_CHARS = "." +
                                              "~" +
                                              "#" +
                                              "\\s" +
                                              ":" +
                                              "(){}\\[\\]" +
                                              "<>" +
                                              "?!='\",|&*@`" +
                                              "\\p{C}";
  /**
   * Matches an identifier that starts with a Unicode letter, '_' or '$' and continues with
   * letters, digits, '_' or '$'.
   */
  private static final String IDENTIFIER_NAME = "[\\p{L}_$][\\p{LD}_$]*";
  /**
   * One or more characters outside NO_NAME_CHARS, so "foo-bar" matches whole while "a.b" stops
   * before the dot.
   */
  public static final String NAME = "[^" + NO_NAME_CHARS + "]+";
  /**
   * Same as NAME but also excludes '/', so inside type expressions a slash ends the name.
   */
  private static final String NAME_IN_TYPE = "[^" + NO_NAME_CHARS + "/]+";
  /**
   * Quoted names allow backslash escapes, and the '+' requires at least one character between the
   * quotes, so an empty quoted name does not match.
   */
  private static final String DOUBLE_QUOTED_NAME = "\"(?:[^\"\\\\]|\\\\.)+\"";
  private static final String SINGLE_QUOTED_NAME = "'(?:[^'\\\\]|\\\\.)+'";
  /**
   * Matches an import('...') or import("...") type reference, with optional whitespace inside and
   * around the parentheses.
   */
  private static final String IMPORT_TYPE_NAME = "import\\s*\\(\\s*(?:" + SINGLE_QUOTED_NAME + "|" + DOUBLE_QUOTED_NAME + ")\\s*\\)";
  private static final String SPECIAL_NAME_PREFIX = "(?:module:|event:|external:)";
  private static final String NAME_OR_QUOTED = "(?:" + NAME + "|" + DOUBLE_QUOTED_NAME + "|" + SINGLE_QUOTED_NAME + ")";
  /**
   * A namepath may begin with an import type, with a prefixed name that may be quoted, or with a
   * bare name; the in-type variant has no import form and uses NAME_IN_TYPE.
   */
  private static final String NAMEPATH_START = IMPORT_TYPE_NAME + "|" + SPECIAL_NAME_PREFIX + NAME_OR_QUOTED + "|" + NAME;
  private static final String NAMEPATH_IN_TYPE_START = SPECIAL_NAME_PREFIX + NAME_OR_QUOTED + "|" + NAME_IN_TYPE;
  /**
   * Each later segment may carry its own module:/event:/external: prefix and may be quoted.
   */
  private static final String NAMEPATH_PART = "(?:module:|event:|external:)?(?:" + NAME + "|" + DOUBLE_QUOTED_NAME + "|" + SINGLE_QUOTED_NAME + ")";
  public static final String NAMEPATH_SEPARATORS = ".#~";
  /**
   * Allows an optional separator at the very start and end. For example "module:foo.Bar#baz" is
   * the start "module:foo" followed by the parts ".Bar" and "#baz", and "a.b." also matches
   * because of the trailing separator.
   */
  public static final String NAMEPATH =
    "(?:[" + NAMEPATH_SEPARATORS + "])?(?:" + NAMEPATH_START + ")(?:[" + NAMEPATH_SEPARATORS + "]" + NAMEPATH_PART + ")*(?:[" + NAMEPATH_SEPARATORS + "])?";
  private static final String NAMEPATH_IN_TYPE =
    "(?:[" + NAMEPATH_SEPARATORS + "])?(?:" + NAMEPATH_IN_TYPE_START + ")(?:[" + NAMEPATH_SEPARATORS + "]" + NAMEPATH_PART + ")*(?:[" +
    NAMEPATH_SEPARATORS + "])?";
  /**
   * findNextNamepathSeparator applies these two with lookingAt, to measure only the first segment
   * and the later ones.
   */
  private static final Pattern NAMEPATH_START_PATTERN = Pattern.compile(NAMEPATH_START);
  private static final Pattern NAMEPATH_PART_PATTERN = Pattern.compile(NAMEPATH_PART);
  public static final Pattern NAMEPATH_PATTERN = Pattern.compile(NAMEPATH);
  public static final Pattern NAMEPATH_IN_TYPE_PATTERN = Pattern.compile(NAMEPATH_IN_TYPE);
  /**
   * Captures field suffixes after a parameter name, such as ".a" or "[].b". The whole run becomes
   * group 3 of the parameter pattern below.
   */
  private static final String PARAM_FIELD = "((?:(?:\\[\\])*\\.[\\p{L}_$][\\p{LD}_$]*)+)?";
  /**
   * Groups: 1 is the optional name part with optional brackets, parentheses, braces and backticks;
   * 2 is the name ("a" or "a|b"); 3 is the field tail; 4 is "..."; 5 is a default after '='; 6 is
   * a type after " : "; 7 is the remaining description after an optional '-'. Example:
   * "[opts.name=x] - desc" gives group 2 "opts", group 3 ".name", group 5 "x" and group 7 "desc".
   */
  private static final Pattern ourJSDocParametersRestPattern = Pattern.compile(
    "^\\s*(?:(\\[?\\(?\\{?`?([\\p{L}_$][\\p{LD}_$]*(?:\\|[\\p{L}_$][\\p{LD}_$]*)*)" + PARAM_FIELD + "(\\.\\.\\.)?" + "`?(?:\\s*=\\s*((?:\\[[^\\]]*\\])|[^\\]\\s]*|(?:'[^']*')|(?:\"[^\"]*\")))?\\)?\\]?)(?:\\s:\\s(\\S+))?)?(?:\\s*-\\s*)?(.*)$");
  /**
   * The whole string must consist of name characters, so "my-type" is accepted and "a.b" or
   * "Array<x>" are rejected.
   */
  private static final Pattern ourJSDocExtendedTypeNamePattern = Pattern.compile("^[^.~#\\s:(){}\\[\\]<>?!='\",|&*@`\\p{C}]+$");

  private static final String EOL_MULTILINE_END_ESCAPE = "&#42;&#47;";
  /**
   * Separators inside hyperlink targets built by appendHyperLinkToElement, giving the form
   * path%name%namespace[:id].
   */
  static final String HYPERLINK_SEPARATOR = "%";
  static final String INDEX_POSITION_SEPARATOR = ":";
  /**
   * Cache key for results of findDocCommentNoCache while stubs are being built.
   */
  private static final Key<JSStubElementImpl.StubBuildCachedValue<PsiComment>> DOC_COMMENT_KEY =
    new Key<>("js.stub.building.doc.comment");
  /**
   * Only comments, whitespace and attribute lists may come before a leading doc comment;
   * getStartingChildDocComment gives up at any other child.
   */
  private static final TokenSet DOC_COMMENT_ALLOWED_AFTER =
    TokenSet.orSet(JSTokenTypes.COMMENTS_AND_WHITESPACES, JSStubElementTypes.ATTRIBUTE_LISTS);
  public static final TokenSet ourPrimitiveTypeFilter = JSKeywordSets.PRIMITIVE_TYPES;

  /**
   * Decorator that replaces every literal occurrence of myPattern with myReplacement in plain text
   * and pre-block content before the wrapped processor sees them; inline tags pass through
   * unchanged.
   */
  private static final class JSDocReplacingDescriptionProcessor implements JSDocDescriptionProcessor {
    private final @NotNull JSDocDescriptionProcessor myOriginal;
    private final String myPattern;
    private final String myReplacement;

    JSDocReplacingDescriptionProcessor(@NotNull JSDocDescriptionProcessor original,
                                       @NotNull String pattern,
                                       @NotNull String replacement) {
      myOriginal = original;
      myPattern = pattern;
      myReplacement = replacement;
    }

    @Override
    public @NotNull String transformInlineTag(@NotNull JSDocInlineTag tag) {
      return myOriginal.transformInlineTag(tag);
    }

    @Override
    public @NotNull String transformPreContent(@NotNull String pre, @NotNull String content) {
      // The replacement runs before delegation, so the wrapped processor works on the restored
      // text.
      return myOriginal.transformPreContent(pre, content.replace(myPattern, myReplacement));
    }

    @Override
    public @NotNull String transformText(@NotNull String text) {
      return myOriginal.transformText(text.replace(myPattern, myReplacement));
    }
  }

  public static void processDocumentationTextFromComment(@NotNull PsiElement context, ASTNode commentNode,
                                                         final JSDocCommentVisitor processor) {
    ASTNode prev = commentNode.getTreePrev();

    // The backward walk only happens when the node directly before the comment is an outer
    // element; otherwise prev is cleared and commentNode itself is used.
    if (prev != null && prev.getPsi() instanceof OuterLanguageElement) { // .js.ejs etc
      while (prev != null && prev.getPsi() instanceof OuterLanguageElement) {
        prev = prev.getTreePrev();
      }
    } else {
      prev = null;
    }

    // If the walk ends at something other than a comment, the lookup falls back to commentNode.
    if (prev != null && !(prev.getPsi() instanceof PsiComment)) {
      prev = null;
    }

    ASTNode initialComment = prev != null ? prev : commentNode;
    final IElementType type = initialComment.getElementType();

    // An already parsed JSDoc comment is visited as is, with no re-parsing.
    if (type == JSTokenTypes.DOC_COMMENT) {
      ((JSDocComment)initialComment.getPsi()).acceptChildren(processor);
      return;
    }

    String commentText;
    if (type == JSTokenTypes.END_OF_LINE_COMMENT) {
      commentText = buildDocCommentFromEolComment(initialComment);
      commentText = commentText.replace("*/", EOL_MULTILINE_END_ESCAPE);
    } else {
      // Other block comments keep their text minus the opening and closing delimiters.
      commentText = unwrapCommentDelimiters(initialComment.getText());
    }

    JSPsiElementFactory.createJSDocComment("/** " + commentText + " */", context).acceptChildren(processor);
  }

  /**
   * Renders the description part of a JSDoc element. Leading whitespace and asterisks are skipped.
   * Plain text is gathered and sent through transformText just before each pre block or inline
   * tag, so pieces keep their order. Each pre block is gathered up to its closing marker and
   * passed with its opening text to transformPreContent. The joined result finally goes through
   * postProcessDescription.
   */
  public static @NotNull String buildDescription(@NotNull PsiElement element, @NotNull JSDocDescriptionProcessor processor) {
    PsiElement cur = element.getFirstChild();

    while (cur != null && (cur.getNode().getElementType() == JSDocTokenTypes.DOC_WHITESPACE ||
                           cur.getNode().getElementType() == JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK)) {
      cur = cur.getNextSibling();
    }

    // An element holding only whitespace and asterisks yields an empty description.
    if (cur ==  null) return "";

    PsiFile file = element.getContainingFile();
    if (file.getName().startsWith("dummy.") && file.getFirstChild() == file.getLastChild() &&
        file.getFirstChild() instanceof JSDocComment && element.getText().contains(EOL_MULTILINE_END_ESCAPE)
    ) {
      // fixing single-lined eol escaping of */ in javascript file
      processor = new JSDocReplacingDescriptionProcessor(processor, EOL_MULTILINE_END_ESCAPE, "*/");
    }

    StringBuilder result = new StringBuilder();
    StringBuilder textBuilder = new StringBuilder();
    while (cur != null) {
      IElementType type = cur.getNode().getElementType();
      // Pending plain text is flushed first, so it appears in the output before the pre block or
      // inline tag that follows it.
      if ((type == JSDocTokenTypes.DOC_PRE || cur instanceof JSDocInlineTag) && !textBuilder.isEmpty()) {
        result.append(processor.transformText(textBuilder.toString()));
        textBuilder.setLength(0);
      }
      if (type == JSDocTokenTypes.DOC_WHITESPACE) {
        textBuilder.append(getWhitespaceTextAsterisksAware(cur.getNode()));
      }
      else if (type == JSDocTokenTypes.DOC_PRE) {
        String pre = cur.getText();
        StringBuilder preContents = new StringBuilder();
        // Consumes tokens up to the closing DOC_PRE and keeps only whitespace and comment data.
        // cur is left on the closing marker, or null if the block is never closed, and the step
        // below moves past it.
        cur = cur.getNextSibling();
        while (cur != null && cur.getNode().getElementType() != JSDocTokenTypes.DOC_PRE) {
          type = cur.getNode().getElementType();
          if (type == JSDocTokenTypes.DOC_WHITESPACE) {
            preContents.append(getWhitespaceTextAsterisksAware(cur.getNode()));
          }
          else if (type == JSDocTokenTypes.DOC_COMMENT_DATA) {
            preContents.append(cur.getText());
          }
          cur = cur.getNextSibling();
        }
        result.append(processor.transformPreContent(pre,
                                                    preContents.toString()));
      }
      else if (cur instanceof JSDocInlineTag tag) {
        result.append(processor.transformInlineTag(tag));
      }
      else if (type != JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK) {
        textBuilder.append(cur.getText());
      }
      // cur can already be null here after a pre block that is never closed.
      cur = cur != null ? cur.getNextSibling() : null;
    }

    if (!textBuilder.isEmpty()) {
      result.append(processor.transformText(textBuilder.toString()));
    }

    return processor.postProcessDescription(result.toString());
  }

  @NotNull
  public static String transformInlineTag(@NotNull JSDocInlineTag tag) {
    if (tag.is(JSDocInlineTags.LINK)) {
      StringBuilder result = new StringBuilder();
      String linkText = tag.getParameterText();
      String linkUrl = ObjectUtils.doIfNotNull(tag.getNamepath(), JSDocTagPart::getTextWithoutLeadingAsterisks);
      if (linkUrl == null) linkUrl = ObjectUtils.doIfNotNull(tag.getValue(), JSDocTagPart::getTextWithoutLeadingAsterisks);
      // A link with neither a namepath nor a value renders as an empty string.
      if (linkUrl == null) return "";
      if (linkText == null) {
        int separatorIndex = StringUtil.indexOfAny(linkUrl, " |");
        if (separatorIndex >= 0) {
          linkText = linkUrl.substring(separatorIndex + 1).trim();
          linkUrl = linkUrl.substring(0, separatorIndex);
        }
      }
      // A missing or blank label falls back to the target text.
      if (linkText == null || linkText.isBlank()) {
        linkText = linkUrl;
      }
      if (BrowserUtil.isAbsoluteURL(linkUrl)) {
        result.append("<a href=\"").append(linkUrl).append("\">").append(linkText).append("</a>");
      } else {
        appendHyperLinkToElement(null, linkUrl, result, linkText, true, true, 0);
      }
      return result.toString();
    }
    JSDocCustomTagsHandler handler = JSDocCustomTags.INSTANCE.getHandler(tag.getTagDefinition());
    if (handler != null) {
      return handler.transformInlineTag(tag);
    }
    return ""; // unknown tags are dropped
  }

  /**
   * Returns the text of a DOC_WHITESPACE node with comment indentation removed. Spaces right after
   * a leading asterisk are trimmed, and when the next node is an asterisk, everything after the
   * last newline is cut. Example: "   \n    " between two asterisks becomes "\n    " after the
   * first step and then "\n".
   */
  public static String getWhitespaceTextAsterisksAware(ASTNode cur) {
    // Precondition: callers pass only DOC_WHITESPACE nodes.
    assert cur.getElementType() == JSDocTokenTypes.DOC_WHITESPACE;

    String text = cur.getText();
    ASTNode prevSibling = cur.getTreePrev();
    ASTNode nextSibling = cur.getTreeNext();

    if (prevSibling != null && prevSibling.getElementType() == JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK) {
      // trim indentation after asterisk
      text = StringUtil.trimStart(text, " ");
    }

    if (nextSibling != null && nextSibling.getElementType() == JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK) {
      int lastNewLine = text.lastIndexOf('\n');

      if (lastNewLine >= 0) {
        // trim indentation before asterisk
        text = text.substring(0, lastNewLine + 1);
      }
    }
    return text;
  }

  /**
   * Accepts either a tag or a direct child of one and returns the next sibling that is a tag,
   * skipping text and whitespace. Returns null when there is no later tag or the input is not
   * inside a tag.
   */
  public static @Nullable JSDocTag getNextJSDocTag(@NotNull PsiElement element) {
    JSDocTag tag = element instanceof JSDocTag ? (JSDocTag)element : ObjectUtils.tryCast(element.getParent(), JSDocTag.class);
    if (tag == null) return null;

    PsiElement nextTag = tag.getNextSibling();
    while (nextTag != null && !(nextTag instanceof JSDocTag)) {
      nextTag = nextTag.getNextSibling();
    }

    return (JSDocTag)nextTag;
  }

  /**
   * Mirror of getNextJSDocTag, walking to earlier siblings.
   */
  public static @Nullable JSDocTag getPreviousJSDocTag(@NotNull PsiElement element) {
    JSDocTag tag = element instanceof JSDocTag ? (JSDocTag)element : ObjectUtils.tryCast(element.getParent(), JSDocTag.class);
    if (tag == null) return null;

    PsiElement prevTag = tag.getPrevSibling();
    while (prevTag != null && !(prevTag instanceof JSDocTag)) {
      prevTag = prevTag.getPrevSibling();
    }

    return (JSDocTag)prevTag;
  }

  public static @Nullable JSDocTag getPreviousParamTagForConfigTag(@Nullable JSDocTag tag) {
    if (tag == null || !JSDocBlockTags.CONFIG.isSameName(tag.getName())) return null;

    for (; tag != null && JSDocBlockTags.CONFIG.isSameName(tag.getName()); tag = getPreviousJSDocTag(tag)) {}

    return tag != null && tag.is(JSDocBlockTags.PARAM) ? tag : null;
  }

  public static String unwrapCommentDelimiters(String text) {
    String marker = "/**";
    if (text.startsWith(marker)) {
      text = text.substring(marker.length());
    }
    else {
      marker = "/*";
      if (text.startsWith(marker)) {
        text = text.substring(marker.length());
      } else {
        marker = "//";
        if (text.startsWith(marker)) {
          text = text.substring(marker.length());
        }
      }
    }
    marker = "*/";
    if (text.endsWith(marker)) {
      text = text.substring(0, text.length() - marker.length());
    }
    marker = "-->";
    if (text.endsWith(marker)) {
      text = text.substring(0, text.length() - marker.length());
    }
    marker = "<!---";
    if (text.startsWith(marker)) {
      text = text.substring(marker.length());
    }

    return text;
  }

  /**
   * Merges a run of line comments, and the whitespace between them, into one text. Each line loses
   * its "//" and one following space. The first line decides the builder: DojoCommentBuilder if
   * isDojoCommentFirstLine accepts it, otherwise a StringBuilder. In the StringBuilder case lines
   * are joined with nothing between them, because whitespace nodes are only stepped over.
   */
  private static String buildDocCommentFromEolComment(final @NotNull ASTNode eolComment) {
    assert eolComment.getElementType() == JSTokenTypes.END_OF_LINE_COMMENT;
    Appendable result = null;
    ASTNode e = eolComment;
    while (e != null && (e.getElementType() == JSTokenTypes.END_OF_LINE_COMMENT || e.getElementType() == JSTokenTypes.WHITE_SPACE)) {
      if (e.getElementType() == JSTokenTypes.END_OF_LINE_COMMENT) {
        CharSequence line = new CharSequenceSubSequence(e.getText());

        if (StringUtil.startsWith(line, "//")) {
          line = line.subSequence(2, line.length());
        }
        if (StringUtil.startsWith(line, " ")) {
          line = line.subSequence(1, line.length());
        }
        if (result == null) {
          if (DojoCommentBuilder.isDojoCommentFirstLine(line)) {
            result = new DojoCommentBuilder();
          }
          else {
            final StringBuilder sb = new StringBuilder();
            result = sb;
          }
        }
        // Appendable.append declares IOException, so the call must be wrapped even though the
        // StringBuilder case never throws.
        try {
          result.append(line);
        }
        catch (IOException ignored) {}
      }
      e = e.getTreeNext();
    }

    return result == null ? "" : result.toString();
  }

  private static @Nullable ASTNode findTrailingCommentInFunctionBody(@NotNull JSFunction function) {
    final ASTNode functionNode = function.getNode();
    ASTNode block = functionNode.findChildByType(JSElementTypes.BLOCK_STATEMENT);
    if (block == null) return null;

    ASTNode lastChild = block.getLastChildNode();
    while (lastChild != null) {
      IElementType type = lastChild.getElementType();
      if (type == JSStubElementTypes.RETURN_STATEMENT) {
        // findChildByType with an anchor searches from the return statement onward, so only
        // comments after it are considered.
        ASTNode comment = block.findChildByType(JSTokenTypes.COMMENTS, lastChild);
        if (comment != null) {
          PsiElement prevLeaf = PsiTreeUtil.prevLeaf(comment.getPsi());
          if (prevLeaf instanceof PsiWhiteSpace && prevLeaf.textContains('\n')) {
            comment = null; // comment starting on a new line
          }
        }
        return comment;
      }
      else if (JSExtendedLanguagesTokenSetProvider.STATEMENTS.contains(type)) {
        return null;
      }
      else {
        lastChild = lastChild.getTreePrev();
      }
    }
    return null;
  }

  /**
   * Returns the first comment inside the function's block, after the block's first child node,
   * provided only whitespace comes before it; any other node first gives null.
   */
  static @Nullable ASTNode findLeadingCommentInFunctionBody(@NotNull PsiElement element) {
    final ASTNode functionNode = element.getNode();
    final ASTNode block = functionNode != null ? functionNode.findChildByType(JSElementTypes.BLOCK_STATEMENT) : null;
    if (block == null) return null;

    final ASTNode firstChild = block.getFirstChildNode();
    ASTNode node = firstChild != null ? firstChild.getTreeNext() : null;
    while (node != null) {
      IElementType type = node.getElementType();
      if (type != TokenType.WHITE_SPACE) {
        if (JSTokenTypes.COMMENTS.contains(type)) {
          return node;
        }
        return null;
      }
      node = node.getTreeNext();
    }
    return null;
  }

  /**
   * Parses the type of a JSDoc comment that sits directly before the element, with only whitespace
   * between; the parser may still return null for an unparsable type.
   */
  public static @Nullable JSType findTypeFromInlineComment(@NotNull PsiElement element) {
    PsiElement prevSibling = element.getPrevSibling();

    while (prevSibling instanceof PsiWhiteSpace) {
      prevSibling = prevSibling.getPrevSibling();
    }

    if (prevSibling instanceof JSDocComment) {
      String type = ((JSDocComment)prevSibling).getType();
      return JSTypeParser.createTypeFromJSDoc(element.getProject(), type, JSTypeSourceFactory.createTypeSource(prevSibling, true)); // can be null
    }
    return null;
  }

  /**
   * Narrower than findDocComment. It returns only a JSDoc directly before an expression (a
   * definition expression is measured from its parent), or a JSDoc leading a qualified named
   * element or export assignment. For a variable it also accepts the JSDoc of its var statement
   * when the statement declares exactly one variable. An expression inside an export assignment
   * uses the assignment's comment.
   */
  public static @Nullable JSDocComment findOwnDocComment(@NotNull PsiElement element) {
    if (element instanceof JSExpression) {
      final PsiElement parent = element instanceof JSDefinitionExpression ? element.getParent() : element;
      PsiElement prevSibling = PsiTreeUtil.skipWhitespacesBackward(parent);

      if (prevSibling instanceof JSDocComment) {
        return (JSDocComment)prevSibling;
      }
    }
    if (element instanceof JSQualifiedNamedElement || element instanceof JSExportAssignment) {
      JSDocComment comment = getStartingChildDocComment(element.getNode());
      if (comment != null) {
        return comment;
      }
      if (element instanceof JSVariable) {
        PsiElement parent = element.getParent();
        if (parent instanceof JSVarStatement) {
          comment = getStartingChildDocComment(parent.getNode());
          // In "var a, b" the statement's comment is not credited to a, because it may describe
          // the whole statement.
          if (comment != null && hasSingleVariable((JSVarStatement)parent)) {
            return comment;
          }
        }
      }
    }
    if (element instanceof JSExpression && element.getParent() instanceof JSExportAssignment) {
      return findOwnDocComment(element.getParent());
    }
    return null;
  }

  private static boolean hasSingleVariable(@NotNull JSVarStatement statement) {
    JSInitializerOwner[] declarations = statement.getDeclarations();
    return declarations.length == 1 && declarations[0] instanceof JSVariable;
  }

  /**
   * Returns the doc comment of the nearest enclosing function or class. If that is a function
   * without one, the doc comment of the class containing the function is used.
   */
  public static @Nullable PsiComment findScopeComment(@NotNull JSElement element) {
    PsiElement scope = PsiTreeUtil.getParentOfType(element, JSFunction.class, JSClass.class);
    if (scope != null) {
      PsiComment scopeComment = findDocComment(scope);
      if (scopeComment != null) {
        return scopeComment;
      }
      if (scope instanceof JSFunction) {
        JSClass clazz = PsiTreeUtil.getParentOfType(scope, JSClass.class);
        if (clazz != null) {
          return findDocComment(clazz);
        }
      }
    }

    return null;
  }

  public static PsiComment findDocComment(@NotNull PsiElement element) {
    return findDocComment(element, null, null);
  }

  /**
   * For an attribute-list owner looked up without a context, walks the attribute list backward
   * over modifiers, decorators, whitespace, references and attributes. The node after the first
   * other child (for example a comment inside the list) becomes the anchor, so the search starts
   * at the modifiers that follow that comment. If no such child exists, or it is the last child,
   * the element itself is returned.
   */
  private static @NotNull PsiElement findAttributeListAnchor(@NotNull PsiElement element, @Nullable PsiElement context) {
    if (!(element instanceof JSAttributeListOwner owner)) return element;
    if (context != null) return element;

    JSAttributeList attributeList = owner.getAttributeList();
    PsiElement anchor = null;
    if (attributeList != null) {
      ASTNode currentNode = attributeList.getNode().getLastChildNode();

      while (currentNode != null) {
        IElementType nodeType = currentNode.getElementType();
        if (JSTokenTypes.MODIFIERS.contains(nodeType) ||
            nodeType == JSStubElementTypes.ES6_DECORATOR ||
            nodeType == JSTokenTypes.WHITE_SPACE ||
            nodeType == JSElementTypes.REFERENCE_EXPRESSION ||
            nodeType == JSStubElementTypes.ATTRIBUTE
          ) {
          currentNode = currentNode.getTreePrev();
        } else {
          final ASTNode nextNode = currentNode.getTreeNext();
          if (nextNode != null) {
            anchor = nextNode.getPsi();
          }
          break;
        }
      }
    }
    if (anchor != null) {
      return anchor;
    }
    else {
      return element;
    }
  }

  /**
   * Entry point for comment lookup. A JSDoc is returned as is, TypeScript proxies are replaced by
   * their explicit element, and files and implicit variables have no doc comment. When no
   * elementToAttach output is requested, the result goes through the stub-building cache;
   * otherwise it is always computed fresh.
   */
  public static PsiComment findDocComment(@NotNull PsiElement element,
                                          @Nullable PsiElement context,
                                          @Nullable Ref<? super PsiElement> elementToAttach) {
    ProgressManager.checkCanceled();

    if (element instanceof JSDocComment) {
      return (JSDocComment)element;
    }

    if (element instanceof TypeScriptProxyImplicitElement) {
      element = ((TypeScriptProxyImplicitElement)element).getExplicitElement();
      if (element == null) return null;
    }

    element = findAttributeListAnchor(element, context);
    if (element instanceof PsiFileSystemItem) return null;
    if (element instanceof ImplicitJSVariableImpl) return null;

    if (elementToAttach == null) {
      return JSStubElementImpl.getCachedValueIfBuildingStubs(element, DOC_COMMENT_KEY, element, el -> findDocCommentNoCache(el, null));
    }
    else {
      return findDocCommentNoCache(element, elementToAttach);
    }
  }

  /**
   * Resolves the documenting comment in fixed steps. A parameter keeps an adjacent comment as a
   * candidate and then continues from its function, so a JSDoc leading the function replaces that
   * candidate. Function and definition expressions are lifted over assignment chains. A field
   * takes its own leading JSDoc or else continues from its parent. A JSDoc leading the chosen
   * parent wins. Otherwise a backward scan picks a plain comment.
   */
  public static PsiComment findDocCommentNoCache(@NotNull PsiElement element, @Nullable Ref<? super PsiElement> elementToAttach) {
    PsiComment docComment = null;

    if (element instanceof JSParameter) {
      final PsiElement prevSibling = PsiTreeUtil.skipWhitespacesBackward(element);
      if (prevSibling instanceof PsiComment) {
        docComment = (PsiComment)prevSibling;
      }
      final JSFunction function = ((JSParameter)element).getDeclaringFunction();
      if (function != null) {
        element = function;
      }
    }

    if (element instanceof JSFunctionExpression || element instanceof JSDefinitionExpression) {
      element = getElementOverAssignmentParent(element);
    }

    if (element instanceof JSFieldVariable) {
      JSDocComment fieldDocComment = getStartingChildDocComment(element.getNode());
      if (fieldDocComment != null) {
        docComment = fieldDocComment;
      }
      else {
        PsiElement parent = element.getParent();
        // Fields inside TypeScript object types stay as they are instead of moving to the parent
        // type.
        if (!(parent instanceof TypeScriptObjectType)) {
          element = parent;
        }
      }
    }

    PsiElement parentToSearchDocComment = getParentToSearchDocComment(element);
    if (parentToSearchDocComment != null) {
      JSDocComment parentDocComment = getStartingChildDocComment(parentToSearchDocComment.getNode());
      if (parentDocComment != null) {
        docComment = parentDocComment;
      }
    }

    // The backward scan runs only when no leading JSDoc was found by the steps above.
    if (docComment == null) {
      docComment = searchPreviousNonDocComment(element);
    }

    if (docComment != null) {
      // Comments separated by template outer elements are moved to the earliest comment in that
      // chain.
      docComment = skipOuterElements(docComment);
    }
    // A comment made only of named typedefs documents those typedefs, not the element, so null is
    // returned.
    if (docComment != null && isSelfSufficientComment(docComment)) return null;

    if (elementToAttach != null) {
      // The attach point is reported even when a comment was found;
      // createOrUpdateTagsWithInsertionIndexes needs it when the found comment is not a JSDoc.
      elementToAttach.set(getAssociatedElement(element, parentToSearchDocComment));
    }

    return docComment;
  }

  /**
   * True only when the JSDoc declares at least one typedef and every typedef has a non-empty name.
   */
  private static boolean isSelfSufficientComment(@NotNull PsiComment comment) {
    if (!(comment instanceof JSDocComment)) return false;
    List<Pair<String, String>> typedefs = ((JSDocComment)comment).getTypedefs();
    return !typedefs.isEmpty() && !ContainerUtil.exists(typedefs, pair -> StringUtil.isEmpty(pair.first));
  }

  /**
   * Scans backward from the element for a comment. Expression statements are checked for a leading
   * JSDoc when they are the start node or define the same getter/setter property, so the JSDoc of
   * "a.setFoo = function setFoo(){}" can serve "a.getFoo = function getFoo(){}" (both map to
   * "Foo"). Any comment token reached ends the scan. Whitespace and the start node are stepped
   * over. An expression start node climbs to its parent; anything else stops the scan.
   */
  private static @Nullable PsiComment searchPreviousNonDocComment(@NotNull PsiElement element) {
    String propName = null;

    ASTNode parent = element.getNode();
    ASTNode elementToProcess = parent;

    PsiComment docComment = null;
    while (!(elementToProcess instanceof FileASTNode)) {
      String currentPropertyName;
      if (elementToProcess != null && elementToProcess.getElementType() == JSElementTypes.EXPRESSION_STATEMENT) {
        currentPropertyName = getPropertyNameFromExprStatement(elementToProcess);
        // The first branch handles the statement the scan started at; the second handles earlier
        // statements once a property name is known.
        if (propName == null ? elementToProcess == parent : (propName.equals(currentPropertyName))) {
          docComment = getStartingChildDocComment(elementToProcess);
          if (docComment != null) break;

          // A statement with no property name ends the chaining, and the scan falls through to the
          // general checks below.
          if (propName == null) propName = currentPropertyName;
          if (propName != null) {
            elementToProcess = elementToProcess.getTreePrev();
            continue;
          }
        }
      }

      if (elementToProcess != null && JSTokenTypes.COMMENTS.contains(elementToProcess.getElementType())) {
        docComment = (PsiComment)elementToProcess.getPsi();
        break;
      }
      if (elementToProcess != null &&
          (JSTokenTypes.PARSER_WHITE_SPACE_TOKENS.contains(elementToProcess.getElementType()) || elementToProcess == parent)) {
        elementToProcess = elementToProcess.getTreePrev();
      }
      else if (parent != null && JSElementTypes.EXPRESSIONS.contains(parent.getElementType())) {
        elementToProcess = parent = parent.getTreeParent();
      }
      else {
        break;
      }
    }

    if (docComment != null) {
      PsiElement docCommentPrevSibling = docComment.getPrevSibling();

      // A comment on the same line as an earlier source element, with no line break between them,
      // belongs to that element and is dropped.
      if (docCommentPrevSibling != null && !JSUtils.isLineBreakWhiteSpace(docCommentPrevSibling) &&
          docCommentPrevSibling.getPrevSibling() instanceof JSSourceElement) {
        docComment = null; // if comment is not on a new line and follows any other source element - it belongs to that element, not ours
      }
      // For a plain comment, an earlier JSDoc reachable through a chain of comments is preferred.
      // Failing that, a plain comment followed by more than one newline, which means a blank line,
      // is dropped.
      if (docComment != null && !(docComment instanceof JSDocComment)) {
        JSDocComment jsDocComment = findPreviousJSDocComment(docComment);
        if (jsDocComment != null) return jsDocComment;

        PsiElement docCommentNextSibling = docComment.getNextSibling();

        if (docCommentNextSibling instanceof PsiWhiteSpace && StringUtil.countNewLines(docCommentNextSibling.getText()) > 1) {
          docComment = null; // if comment is followed by whitespace containing more than single empty line - it probably belong to no element
        }
      }
    }

    return docComment;
  }

  /**
   * Walks back over comments separated only by whitespace until it reaches a JSDoc; it returns
   * null as soon as something other than a comment is reached.
   */
  private static @Nullable JSDocComment findPreviousJSDocComment(@NotNull PsiComment docComment) {
    while (docComment != null && !(docComment instanceof JSDocComment)) {
      docComment = ObjectUtils.tryCast(PsiTreeUtil.skipWhitespacesBackward(docComment), PsiComment.class);
    }
    return (JSDocComment)docComment;
  }

  /**
   * While the comment is preceded by an outer-language element that is itself preceded by a
   * comment, steps to that earlier comment.
   */
  private static @NotNull PsiComment skipOuterElements(@NotNull PsiComment docComment) {
    while (docComment.getPrevSibling() instanceof OuterLanguageElement) {
      final PsiElement siblingSibling = docComment.getPrevSibling().getPrevSibling();
      if (!(siblingSibling instanceof PsiComment)) {
        break;
      }
      docComment = (PsiComment)siblingSibling;
    }
    return docComment;
  }

  /**
   * Picks the node whose leading child may be the doc comment. An export assignment wins when it
   * wraps an implicit or fake element or is the tree parent of the element. Functions, classes,
   * statements, namespaces, type members and export assignments use themselves. A property uses
   * its getter/setter function value or else itself. Anything else yields null.
   */
  private static @Nullable PsiElement getParentToSearchDocComment(@NotNull PsiElement element) {
    if (element instanceof JSImplicitElement || element instanceof FakePsiElement) {
      final PsiElement parent = element.getParent();
      if (parent instanceof JSExportAssignment) {
        return parent;
      }
    }
    else {
      final ASTNode parent = element.getNode().getTreeParent();

      if (parent != null && JSElementTypes.EXPORT_ASSIGNMENTS.contains(parent.getElementType())) {
        return parent.getPsi();
      }
    }
    if (!(element instanceof JSFunction || element instanceof JSClass || element instanceof JSExpressionStatement ||
          element instanceof JSNamespaceDeclaration || element instanceof TypeScriptTypeMember || element instanceof JSVarStatement ||
          element instanceof JSExportAssignment)) {
      if (element instanceof JSProperty property) {
        final JSFunctionExpression value =
          ObjectUtils.tryCast(property.getValue(), JSFunctionExpression.class);
        return value != null && (value.isGetProperty() || value.isSetProperty()) ? value : element;
      }
      return null;
    }
    return element;
  }

  /**
   * Climbs chained assignments such as "a = b = function(){}" to the outermost one, then to an
   * enclosing property, variable or export assignment if there is one.
   */
  private static @NotNull PsiElement getElementOverAssignmentParent(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    while (parent instanceof JSAssignmentExpression) {
      element = parent;
      parent = parent.getParent();
    }
    if (parent instanceof JSProperty || parent instanceof JSVariable || parent instanceof JSExportAssignment) {
      element = parent;
    }
    return element;
  }

  /**
   * Chooses where a new JSDoc would be inserted. For functions, var statements, properties and
   * classes it is their first child that is not an outer-language element, so the comment goes
   * inside the node; for anything else it is the node itself.
   */
  private static @Nullable PsiElement getAssociatedElement(@NotNull PsiElement element,
                                                           @Nullable PsiElement parentToSearchDocComment) {
    PsiElement associatedElement = parentToSearchDocComment != null ? parentToSearchDocComment : element;

    if (!(associatedElement instanceof JSFunction || associatedElement instanceof JSVarStatement ||
          associatedElement instanceof JSProperty || associatedElement instanceof JSClass)) {
      return associatedElement;
    }

    // attach before the first child that is not an outer-language element
    associatedElement = associatedElement.getFirstChild();

    while (associatedElement instanceof OuterLanguageElement) {
      associatedElement = associatedElement.getNextSibling();
    }

    return associatedElement;
  }

  /**
   * Returns the first DOC_COMMENT child that appears before any child outside
   * DOC_COMMENT_ALLOWED_AFTER; null for a null node.
   */
  private static @Nullable JSDocComment getStartingChildDocComment(@Nullable ASTNode node) {
    if (node == null) return null;

    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      if (type == JSStubElementTypes.DOC_COMMENT) {
        return (JSDocComment)child.getPsi();
      }
      if (!DOC_COMMENT_ALLOWED_AFTER.contains(type)) {
        return null;
      }
    }
    return null;
  }

  /**
   * Gives every new tag the index Integer.MAX_VALUE, which matches no existing tag, so all of them
   * are appended after the last tag.
   */
  public static void createOrUpdateTagsInDocComment(@NotNull PsiElement element,
                                                    @Nullable List<String> tagsToCreate,
                                                    @Nullable Map<Integer, String> tagsToUpdate,
                                                    @Nullable Set<Integer> tagsToDelete) {
    List<Pair<Integer, String>> indexedTagsToCreate = null;
    if (tagsToCreate != null) {
      indexedTagsToCreate = new ArrayList<>(tagsToCreate.size());
      for (String s : tagsToCreate) {
        indexedTagsToCreate.add(Pair.create(Integer.MAX_VALUE, s));
      }
    }
    createOrUpdateTagsWithInsertionIndexes(element, indexedTagsToCreate, tagsToUpdate, tagsToDelete);
  }

  /**
   * Edits the element's JSDoc in place, addressing tags by their index in getTags(). Edits are
   * applied to a copy of the old text, and modifiedCommentLengthDelta tracks how far earlier edits
   * have shifted later offsets, since all offsets come from the unedited comment. New tags with
   * index i are inserted before tag i, and those past the last tag are appended. If the element
   * has no JSDoc, a new comment holding only the tags to create is inserted instead.
   */
  public static void createOrUpdateTagsWithInsertionIndexes(@NotNull PsiElement element,
                                                            @Nullable List<Pair<Integer, String>> tagsToCreate,
                                                            @Nullable Map<Integer, String> tagsToUpdate,
                                                            @Nullable Set<Integer> tagsToDelete) {
    if (tagsToCreate != null) {
      // Sorting, which reorders the caller's list, lets one iterator hand out insertions in tag
      // order.
      tagsToCreate.sort(Pair.comparingByFirst());
    }
    Ref<PsiElement> elementToAttachRef = Ref.create(null);
    PsiComment docComment = findDocComment(element, null, elementToAttachRef);
    if (docComment instanceof JSDocComment) {
      String oldText = docComment.getText();
      StringBuilder comment = new StringBuilder(oldText);
      int modifiedCommentLengthDelta = 0;

      JSDocTag[] tags = ((JSDocComment)docComment).getTags();

      ListIterator<Pair<Integer, String>> tagsToCreateIterator = tagsToCreate != null ? tagsToCreate.listIterator() : null;
      // For each existing tag: first the pending insertions that target it, then either an update
      // of its value or its deletion.
      for (int i = 0; i < tags.length; i++) {
        JSDocTag tag = tags[i];
        while (tagsToCreateIterator != null && tagsToCreateIterator.hasNext()) {
          Pair<Integer, String> next = tagsToCreateIterator.next();

          // The first pair whose index is not i is put back for a later tag or for the final
          // append.
          if (next.first != i) {
            tagsToCreateIterator.previous();
            break;
          }

          int offsetInParent = modifiedCommentLengthDelta + tag.getStartOffsetInParent();
          StringBuilder spacesPrefix = new StringBuilder();
          for (int j = tag.getStartOffsetInParent() - 1; j >= 0; j--) {
            char c = oldText.charAt(j);
            if (c == ' ' ||  c == '\t' || (c == '*' && j > 0 && oldText.charAt(j-1) != '*')) {
              spacesPrefix.insert(0, c);
            } else {
              break;
            }
          }
          String tagToInsert = "@" + next.second + "\n" + spacesPrefix;
          comment.insert(offsetInParent, tagToInsert);
          modifiedCommentLengthDelta += tagToInsert.length();
        }

        // An update takes priority over a deletion for the same index. Only the value range is
        // replaced; a tag with no value gets the new value inserted right after the tag's end.
        String newTagValue = tagsToUpdate != null ? tagsToUpdate.get(i) : null;
        if (newTagValue != null) {
          JSDocTagValue oldTagValue = tag.getValue();
          int offsetInParent = (modifiedCommentLengthDelta + (oldTagValue != null
                                  ? oldTagValue.getStartOffsetInParent() + tag.getStartOffsetInParent()
                                  : tag.getStartOffsetInParent() + tag.getTextLength()));
          int oldLength = oldTagValue != null ? oldTagValue.getTextLength() : 0;
          comment.replace(offsetInParent, offsetInParent + oldLength, newTagValue);
          modifiedCommentLengthDelta += newTagValue.length() - oldLength;
        }
        else if (tagsToDelete != null && tagsToDelete.contains(i)) {
          // Deletes from the newline before the tag (lastIndexOf searches backward) up to but not
          // including the newline after it, so the whole line goes. A single-line comment falls
          // back to the tag's own range.
          int tagStart = oldText.lastIndexOf('\n', tag.getStartOffsetInParent());
          if (tagStart == -1) tagStart = tag.getStartOffsetInParent();
          int tagEnd = oldText.indexOf('\n', tag.getStartOffsetInParent());
          if (tagEnd == -1) tagEnd = tag.getStartOffsetInParent() + tag.getTextLength();
          comment.delete(tagStart + modifiedCommentLengthDelta, tagEnd + modifiedCommentLengthDelta);
          modifiedCommentLengthDelta -= (tagEnd - tagStart);
        }
      }

      if (tagsToCreateIterator != null && tagsToCreateIterator.hasNext()) {
        String newComment = comment.toString();

        int lastIndexOfNewline = newComment.lastIndexOf('\n');
        int newTagOffset;

        if (lastIndexOfNewline != -1) {
          newTagOffset = lastIndexOfNewline + 1;
        }
        else {
          comment.insert(comment.length() - 2, '\n');
          newTagOffset = comment.length() - 2;
        }

        while (tagsToCreateIterator.hasNext()) {
          String tag = tagsToCreateIterator.next().second;
          // The three inserts at one offset stack in reverse, giving " * @" + tag + "\n".
          comment.insert(newTagOffset, "\n").insert(newTagOffset, tag).insert(newTagOffset, " * @");
          newTagOffset += tag.length() + 1 + 4;
        }
      }

      String newComment = comment.toString();
      // If only whitespace, asterisks and slashes remain, the comment is deleted; otherwise it is
      // replaced by a freshly parsed comment.
      if (newComment.replaceAll("[\\s*/]", "").isEmpty()) {
        ((JSDocComment)docComment).delete();
      } else {
        ((JSDocComment)docComment).replace(JSPsiElementFactory.createJSDocComment(newComment, docComment));
      }

    }
    else {
      // No JSDoc exists, so updates and deletions have nothing to address; a new comment with only
      // the created tags is placed before the attach point, followed by a newline.
      PsiElement elementToAttach = elementToAttachRef.get();
      if (elementToAttach == null) return;

      StringBuilder comment = new StringBuilder("/**\n");

      if (tagsToCreate != null) {
        for (Pair<Integer, String> tag : tagsToCreate) {
          comment.append(" * @").append(tag.second).append("\n");
        }
      }
      comment.append(" */");

      JSDocComment newDocComment = JSPsiElementFactory.createJSDocComment(comment.toString(), elementToAttach);
      elementToAttach.getParent().addBefore(newDocComment, elementToAttach);
      JSChangeUtil.addWs(elementToAttach.getParent().getNode(), elementToAttach.getNode(), "\n");
    }
  }

  /**
   * For a statement like "x.y = function getFoo(){}", returns the name of the function expression
   * without its get/set prefix ("Foo"). Any other shape of statement gives null.
   */
  @Nullable
  private static String getPropertyNameFromExprStatement(@NotNull ASTNode node) {
    String propName = null;
    if (node.getElementType() == JSElementTypes.EXPRESSION_STATEMENT) {
      node = node.findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
    }
    if (node != null && node.getElementType() == JSStubElementTypes.ASSIGNMENT_EXPRESSION) {
      ASTNode rOperand = JSBinaryExpressionImpl.getROperandNode(node);

      if (rOperand != null && JSElementTypes.FUNCTION_EXPRESSIONS.contains(rOperand.getElementType())) {
        String name = ((JSFunctionExpression)rOperand.getPsi()).getName();
        propName = getPropertyName(name);
      }
    }
    return propName;
  }

  /**
   * Returns the name minus a leading "get" or "set" when the name is longer than three characters.
   * "getFoo" gives "Foo" and "get" gives null; the check is purely textual, so "settle" gives
   * "tle".
   */
  @Nullable
  public static String getPropertyName(String name) {
    if (name != null && name.length() > 3 && (StringUtil.startsWith(name, "get") || StringUtil.startsWith(name, "set"))) {
      return name.substring(3);
    }
    return null;
  }

  private static @Nullable JSType getTypeFromPreceedingComment(JSVariable variable) {
    if (variable instanceof JSParameter) {
      final JSParameterTypeDecorator paramType = getParameterTypeFromPrecedingComment((JSParameter)variable);
      return paramType != null ? paramType.getSimpleType() : null;
    }
    else {
      PsiElement prevSibling = getReasonablePrevElement(variable);

      if (prevSibling instanceof PsiComment) {
        return tryCreateTypeFromComment((PsiComment)prevSibling, false, false, false);
      }
    }
    return null;
  }

  public static JSParameterTypeDecorator getParameterTypeFromPrecedingComment(@NotNull JSParameter parameter) {
    PsiElement prevSibling = getReasonablePrevElement(parameter);
    if (prevSibling == null) {
      prevSibling = findPossiblyRelatedCommentForArrowFunctionParam(parameter);
    }

    if (prevSibling instanceof PsiComment &&
        prevSibling.getNode().getElementType() != JSTokenTypes.END_OF_LINE_COMMENT &&
        isTypeStringAcceptable(unwrapCommentDelimiters(prevSibling.getText()), true)) {
      return JSTypeParser.createParameterType(
        parameter.getProject(),
        unwrapCommentDelimiters(prevSibling.getText()),
        JSTypeSourceFactory.createTypeSource(prevSibling, true),
        true,
        true
      ); // can be null
    }
    return null;
  }

  /**
   * Applies only to the first parameter. Skips whitespace and zero-length siblings before the
   * parameter list and returns a comment found there.
   */
  private static @Nullable PsiComment findPossiblyRelatedCommentForArrowFunctionParam(@NotNull JSParameter parameter) {
    PsiElement parent = parameter.getParent();
    if (parent instanceof JSParameterList && parent.getFirstChild() == parameter) {
      PsiElement prevSibling = parent.getPrevSibling();
      while (prevSibling != null && (prevSibling instanceof PsiWhiteSpace || prevSibling.getTextRange().isEmpty())) {
        prevSibling = prevSibling.getPrevSibling();
      }
      if (prevSibling instanceof PsiComment) {
        return (PsiComment)prevSibling;
      }
    }
    return null;
  }

  /**
   * If the variable starts with its identifier, the sibling before the variable is used; otherwise
   * its own first child, which may be a comment inside it. One whitespace node is then skipped.
   */
  private static PsiElement getReasonablePrevElement(@NotNull JSVariable variable) {
    PsiElement prevSibling = variable.getFirstChild();

    if (prevSibling != null && JSVariableBaseImpl.IDENTIFIER_TOKENS_SET.contains(prevSibling.getNode().getElementType())) {
      prevSibling = variable.getPrevSibling();
    }

    if (prevSibling instanceof PsiWhiteSpace) {
      prevSibling = prevSibling.getPrevSibling();
    }

    return prevSibling;
  }

  /**
   * An inline comment next to the variable takes priority over the type of its JSDoc.
   */
  private static @Nullable JSType rawGetTypeForVariable(JSVariable variable) {
    // try preceding comment
    final JSType typeFromPreceedingComment = getTypeFromPreceedingComment(variable);
    if (typeFromPreceedingComment != null) return typeFromPreceedingComment;
    // try jsdoc
    final PsiComment docComment = findDocComment(variable);
    if (docComment instanceof JSDocComment) {
      final String typeString = getTypeFromComment((JSDocComment)docComment);
      if (typeString != null) {
        return JSTypeParser.createTypeFromJSDoc(docComment.getProject(), typeString, JSTypeSourceFactory.createTypeSource(docComment, true));
      }
    }
    return null;
  }

  public static @Nullable PsiComment findDocCommentWider(@Nullable PsiElement original) {
    PsiElement anchor = original;
    PsiComment docComment = null;

    if (original instanceof JSExpression && (docComment = findDocComment(original)) == null) {
      anchor = PsiTreeUtil.getParentOfType(original, JSStatement.class, JSProperty.class);
    }
    if (anchor != null && docComment == null) docComment = findDocComment(anchor);

    return docComment;
  }

  /**
   * Every registered FrameworkIndexingHandler gets a chance, in turn, to adjust the JSDoc type,
   * each one seeing the previous one's result.
   */
  public static @Nullable String findType(@Nullable PsiElement def) {
    if (def == null) return null;

    PsiElement comment = findDocCommentWider(def);
    if (comment instanceof JSDocComment docComment) {
      String type = docComment.getType();
      for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.getIndexingHandlers()) {
        type = handler.adjustTypeFromJSDoc(def, docComment, type);
      }
      return type;
    }

    return null;
  }

  private static @Nullable String getTypeFromComment(@NotNull JSDocComment comment) {
    return comment.getType();
  }

  public static @Nullable JSType findContextType(@Nullable PsiElement anchor) {
    if (anchor == null || DialectDetector.isTypeScript(anchor)) return null;

    PsiElement element = findDocCommentWider(anchor);
    if (element instanceof JSDocComment) {
      String fromTag = ((JSDocComment)element).getThisType();
      if (fromTag != null) {
        return JSTypeParser.createTypeFromJSDoc(element.getProject(), fromTag, JSTypeSourceFactory.createTypeSource(element, true));
      }
    }

    String fromType = findType(anchor);
    if (fromType != null) {
      final JSType type = JSTypeParser.createTypeFromJSDoc(anchor.getProject(), fromType, JSTypeSource.EMPTY);
      if (type instanceof JSFunctionTypeImpl) {
        final JSType thisType = ((JSFunctionTypeImpl)type).getThisType();
        if (thisType != null) return thisType;
      }
    }
    return null;
  }

  /**
   * Returns the enum type declared in the widened JSDoc, or null.
   */
  public static String findEnumType(PsiElement anchor) {
    final PsiElement docComment = findDocCommentWider(anchor);
    return docComment instanceof JSDocComment
           ? ((JSDocComment)docComment).getEnumType()
           : null;
  }

  /**
   * Matches tag names without regard to case. Tags are read through
   * processDocumentationTextFromComment, so plain block and line comments are parsed too. No
   * requested tags, or no comment, gives false.
   */
  @Contract("null, _ -> false")
  public static boolean hasJSDocTag(@Nullable PsiElement anchor, final JSDocBlockTags... docTypesArray) {
    if (docTypesArray.length == 0) return false;

    final PsiElement docComment = findDocCommentWider(anchor);
    final Set<String> docTypes = CollectionFactory.createCaseInsensitiveStringSet(ContainerUtil.map(docTypesArray, it -> it.getName()));
    if (docComment != null) {
      final Ref<Boolean> hasNeededTag = Ref.create(Boolean.FALSE);
      processDocumentationTextFromComment(docComment, docComment.getNode(), new JSDocCommentVisitor() {

        @Override
        public void visitJSDocTag(@NotNull JSDocTag tag) {
          if (docTypes.contains(tag.getName())) {
            hasNeededTag.set(Boolean.TRUE);
          }
        }
      });
      return hasNeededTag.get();
    }

    return false;
  }

  /**
   * Reads the flag the element computes for itself; calculateDeprecated below computes it from the
   * element's own JSDoc.
   */
  public static boolean isDeprecated(PsiElement element) {
    return element instanceof JSDocOwner docOwner && docOwner.isDeprecated();
  }

  public static boolean calculateDeprecated(@NotNull PsiElement element) {
    JSDocComment docComment = findOwnDocComment(element);
    return docComment != null && docComment.hasDeprecatedTag();
  }

  /**
   * The message is returned only when the comment actually has a deprecated tag.
   */
  @Nullable @NlsSafe
  public static String getDeprecationMessage(@NotNull PsiElement element) {
    JSDocComment docComment = findOwnDocComment(element);
    return docComment != null && docComment.hasDeprecatedTag() ? docComment.getDeprecationMessage() : null;
  }

  @Nullable @NlsSafe
  public static String getSinceMessage(@NotNull PsiElement element) {
    JSDocComment docComment = findOwnDocComment(element);
    return docComment != null ? docComment.getSinceMessage() : null;
  }

  public static boolean calculateConst(@NotNull PsiElement element) {
    final JSDocComment docComment = findOwnDocComment(element);
    return docComment != null && docComment.hasConstTag();
  }

  /**
   * Builds a hyperlink target of the form path%name%namespace[:id]. The path is the presentable
   * URL for regular files and just the file name for predefined ones. JS elements without a
   * namespace get the literal "null". For example, an element f in /p/a.js with no namespace and
   * id 2 gives "/p/a.js%f%null:2" with the label "`f` in a.js". With a null element, "Foo.bar"
   * stays "Foo.bar" with no quotes.
   */
  public static void appendHyperLinkToElement(@Nullable PsiElement element,
                                              String elementName,
                                              StringBuilder buffer,
                                              String presentableName,
                                              boolean addElementName,
                                              boolean addFilename,
                                              int elementId) {
    PsiFile containingFile = element != null ? element.getContainingFile() : null;
    final String fileName = containingFile == null ? null : containingFile.getViewProvider().getVirtualFile().getName();
    String path = containingFile != null && !JSResolveUtil.isFromPredefinedFile(containingFile) ? containingFile.getVirtualFile().getPresentableUrl() : fileName;

    boolean isJsElement = element instanceof JSElementBase;
    JSQualifiedName namespace = isJsElement ? ((JSElementBase)element).getNamespace() : null;
    String prefix = path != null ? FileUtilRt.toSystemIndependentName(path) + HYPERLINK_SEPARATOR : "";
    elementName = prefix + elementName + (namespace != null ? HYPERLINK_SEPARATOR + namespace.getQualifiedName() : isJsElement ? HYPERLINK_SEPARATOR + "null" : "");
    // The index suffix is added only for positive ids.
    if (elementId > 0) {
      elementName += INDEX_POSITION_SEPARATOR + elementId;
    }
    String quote = element != null ? "`" : "";

    DocumentationManagerUtil.createHyperlink(buffer, elementName,
                    (addElementName ? quote + presentableName + quote : "") + ((!StringUtil.isEmpty(fileName) && addFilename) ? (addElementName ? " in " : "") + fileName : ""),
                    true, false);
  }

  /**
   * Accepts a comment only if findFunctionAppliedTo maps it back to this exact function, so a
   * comment on an enclosing statement is not credited to an unrelated nested function. A function
   * expression tries its own comment first. Then it anchors at its variable when that is not the
   * first body variable of its parent, otherwise at the nearest enclosing statement or property.
   */
  @Nullable
  public static PsiComment findFunctionComment(final JSFunction function) {
    PsiElement anchor = function;

    if (anchor instanceof JSFunctionExpression) {
      PsiComment docComment = findDocComment(anchor);

      if (docComment instanceof JSDocComment && findFunctionAppliedTo((JSDocComment)docComment) == function) {
        return docComment;
      }

      final PsiElement parent = anchor.getParent();
      PsiElement grandparent = parent.getParent();
      if (parent instanceof JSVariable && grandparent.getNode().findChildByType(JSElementTypes.BODY_VARIABLES) != parent.getNode()) {
        // function expression assigned to a variable
        anchor = parent;
      }
      else {
        anchor = PsiTreeUtil.getParentOfType(anchor, JSStatement.class, JSProperty.class);
      }
    }
    if (anchor != null) {
      final PsiComment docComment = findDocComment(anchor);
      if (docComment instanceof JSDocComment && findFunctionAppliedTo((JSDocComment)docComment) == function) {
        return docComment;
      }
    }
    return null;
  }

  /**
   * Maps a JSDoc to the function it documents. Its parent function is used directly. For an
   * expression statement its expression is used, and for a var statement the first variable after
   * the comment. In the last two cases the assigned expression must be a function.
   */
  public static @Nullable JSFunction findFunctionAppliedTo(@NotNull JSDocComment comment) {
    PsiElement parent = comment.getParent();
    if (parent instanceof JSFunction) {
      return (JSFunction)parent;
    }
    if (parent instanceof JSExpressionStatement) {
      parent = ((JSExpressionStatement)parent).getExpression();
    }
    if (parent instanceof JSVarStatement) {
      parent = PsiTreeUtil.getNextSiblingOfType(comment, JSVariable.class);
    }

    JSExpression assignedExpression = JSPsiImplUtils.getAssignedExpression(parent);
    if (assignedExpression instanceof JSFunction) {
      return (JSFunction)assignedExpression;
    }
    return null;
  }

  public static @Nullable JSType getTypeFromTrailingComment(final JSFunction function) {
    final ASTNode lastCommentInFunctionBody = findTrailingCommentInFunctionBody(function);

    if (lastCommentInFunctionBody != null) {
      JSType type = tryCreateTypeFromComment((PsiComment)lastCommentInFunctionBody.getPsi(), false, true, false);
      if (!(type instanceof JSSpecialNamedTypeImpl)) {
        type = JSTypeUtils.copyWithStrict(type, false);
      }
      return type;
    }

    return null;
  }

  public static @Nullable JSType getTypeFromReturnTypeComment(final JSFunction function) {
    final JSParameterList list = function.getParameterList();

    JSType type = null;

    if (list != null) {
      PsiElement reasonableNextElement = list.getNextSibling();
      if (reasonableNextElement instanceof PsiWhiteSpace) reasonableNextElement = reasonableNextElement.getNextSibling();

      if (reasonableNextElement instanceof JSDocComment) {
        type = tryCreateTypeFromComment((JSDocComment)reasonableNextElement, false, true, false);
      }
    }
    return type;
  }

  public static JSType tryCreateTypeFromComment(@NotNull PsiComment comment,
                                                boolean spaceAllowed,
                                                boolean allowEOLComment,
                                                boolean allowCommentAfterType) {
    if (!allowEOLComment && comment.getNode().getElementType() == JSTokenTypes.END_OF_LINE_COMMENT) return null;
    String body = unwrapCommentDelimiters(comment.getText());
    if (allowEOLComment) body = body.trim();

    if (!isTypeStringAcceptable(body, spaceAllowed)) {
      return null;
    }
    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(comment, true);
    return JSTypeParser.createType(comment.getProject(), body, typeSource, allowCommentAfterType);
  }

  private static boolean isTypeStringAcceptable(String typeString, boolean spaceAllowed) {
    if (typeString.indexOf('\n') != -1) return false;
    if (!spaceAllowed && typeString.indexOf(' ') != -1) return false;
    typeString = typeString.trim();
    return !(typeString.equals("TODO") ||
             typeString.equals("INTERNAL") ||
             typeString.isEmpty() ||
             typeString.endsWith(",") ||
             typeString.startsWith(","));
  }

  public static @Nullable JSType findTypeFromComments(final JSNamedElement element) {
    if (element instanceof JSVariable) {
      return rawGetTypeForVariable((JSVariable)element);
    }
    else if (element instanceof JSFunction) {
      JSType type = getTypeFromTrailingComment((JSFunction)element);
      if (type != null) {
        return type;
      }
      final PsiComment docComment = findDocCommentWider(element);

      if (docComment instanceof JSDocComment) {
        String returnType = ((JSDocComment)docComment).getReturnType();

        if (returnType == null) {
          returnType = ((JSDocComment)docComment).getType();
        }

        if (returnType != null) {
          return JSTypeParser.createTypeFromJSDoc(docComment.getProject(), returnType, JSTypeSourceFactory.createTypeSource(element, true));
        }
      }
    }

    return null;
  }

  /**
   * The wrapper-type map is checked first. Then "array" becomes "Array" and "Integer" becomes
   * "int"; everything else is returned unchanged.
   */
  @Contract("!null -> !null")
  public static @Nullable String doCapitalizeCommentTypeIfNeeded(String comment) {
    if (StringUtil.isEmpty(comment)) return comment;
    String wrapperType = JSCommonTypeNames.TYPE_TO_WRAPPER_MAP.get(comment);
    if (wrapperType != null) return wrapperType;

    if (comment.equals("array")) {
      return "Array";
    }
    else if ("Integer".equals(comment)) {
      return "int";
    } else {
      return comment;
    }
  }

  /**
   * Strips JSDoc decorations step by step. "...?number=" loses "..." and then the leading '?' to
   * give "number=", and because '?' was at index 0 the '=' is cut too, giving "number". In
   * "string?" the '?' comes later, so the text ends there and '=' is not checked. "(a, b)" is
   * unwrapped and cut at the comma to give "a", while anything containing '{' keeps its commas.
   */
  public static @Nullable String stripTypeDecorations(@Nullable String textFragment) {
    if (textFragment == null) return null;
    textFragment = textFragment.trim();

    textFragment = StringUtil.trimStart(textFragment, "...");

    textFragment = StringUtil.trimStart(textFragment, "!");

    int i = textFragment.indexOf('?');
    if (i != -1) {
      if (i == 0) textFragment = textFragment.substring(1);
      else textFragment = textFragment.substring(0, i);
    }

    if (i < 1) {
      i = textFragment.indexOf('=');

      if (i != -1) {
        textFragment = textFragment.substring(0, i);
      }
    }

    textFragment = StringUtil.trimEnd(textFragment, ".");

    if (textFragment.startsWith("(") && textFragment.endsWith(")")) {
      textFragment = textFragment.substring(1, textFragment.length() - 1);
    }

    int commaIndex = textFragment.indexOf(',');

    if (commaIndex != -1 && textFragment.indexOf('{') == -1) {
      textFragment = textFragment.substring(0, commaIndex).trim();
    }

    return textFragment;
  }

  /**
   * Builds a documentation URL for an external library. A direct per-element URL wins. Otherwise
   * the prefix is joined with the FQN rewritten by ';'-separated rules: "S,from,to" is a plain
   * replace, "R,regex,repl" a regex replace and "L" lowercases. Rules "S,.,/;L" turn "Foo.Bar"
   * into "foo/bar". An unknown base URL gives "".
   */
  public static @NotNull String getLibDocRelativeUrl(@NotNull String baseUrl, @NotNull String elementFQN) {
    String baseKey = JSExternalLibraryDocBundle.getBaseURLKey(baseUrl);
    if (baseKey == null) return "";
    String directUrl = JSExternalLibraryDocBundle.getElementUrl(baseKey, elementFQN);

    if (directUrl != null) return directUrl;

    String prefix = JSExternalLibraryDocBundle.getPrefix(baseKey);
    String relativeUrl = elementFQN;
    String rulesStr = JSExternalLibraryDocBundle.getRules(baseKey);
    final String[] rules = rulesStr.split(";");

    for (String rule : rules) {
      if (!rule.trim().isEmpty()) {
        String[] args = rule.split(",");
        String s1 = args[0].trim();
        String s2 = args.length > 1 ? args[1].trim() : "";
        String s3 = args.length > 2 ? args[2].trim() : "";

        // replace
        if (s1.startsWith("S")) {
          relativeUrl = relativeUrl.replace(s2, s3);
        }
        else if (s1.startsWith("R")) {
          relativeUrl = relativeUrl.replaceAll(s2, s3);
        }
        else if (s1.startsWith("L")) {
          relativeUrl = StringUtil.toLowerCase(relativeUrl);
        }
        else {
          // A rule starting with any other letter trips this assertion.
          assert false : "Don't know how to handle " + s1 + " in rule " + rule + " must be R or S";
        }
      }
    }
    if (JSExternalLibraryDocBundle.isLowerCase(baseKey)) {
      relativeUrl = StringUtil.toLowerCase(relativeUrl);
    }

    return prefix + relativeUrl;
  }

  /**
   * Returns the first base key, in bundle order, that has a ';'-separated pattern matching the
   * whole URL.
   */
  public static @Nullable String getBaseKey(@NotNull String libUrl) {
    for (String baseKey : JSExternalLibraryDocBundle.getBasePatternKeys()) {
      String patterns = JSExternalLibraryDocBundle.getPatterns(baseKey);
      if (patterns != null) {
        for (String pattern : patterns.split(";")) {
          String tp = pattern.trim();
          if (!tp.isEmpty()) {
            if (libUrl.matches(tp)) return baseKey;
          }
        }
      }
    }
    return null;
  }

  /**
   * Structural mapping from a comment's parent. For an assignment statement it is the left
   * operand, for a bare reference statement the reference, and for a default export its
   * expression. A property, function, variable or class is the parent itself, and a var statement
   * gives its first variable.
   */
  public static @Nullable PsiElement findAssociatedElement(@NotNull PsiComment psiComment) {
    final PsiElement parent = psiComment.getParent();
    PsiElement next = null;

    if (parent instanceof JSExpressionStatement) {
      final JSExpression expression = ((JSExpressionStatement)parent).getExpression();

      if (expression instanceof JSAssignmentExpression) {
        JSExpression lOperand = ((JSAssignmentExpression)expression).getLOperand();
        if (lOperand instanceof JSDefinitionExpression || lOperand instanceof JSReferenceExpression) {
          next = lOperand;
        }
      }
      else if (expression instanceof JSReferenceExpression) {
        next = expression;
      }
    }
    else if (parent instanceof ES6ExportDefaultAssignment) {
      next = ((ES6ExportDefaultAssignment)parent).getExpression();
    }
    else if (parent instanceof JSProperty || parent instanceof JSFunction || parent instanceof JSVariable || parent instanceof JSClass) {
      next = parent;
    }
    else if (parent instanceof JSVarStatement) {
      JSVariable[] variables = ((JSVarStatement)parent).getVariables();
      if (variables.length > 0) next = variables[0];
    }
    return next;
  }

  /**
   * If the comment's parent gives no element, takes the next JS element sibling. Whitespace,
   * comments and non-JS nodes are skipped. The sibling is accepted only if its own widened doc
   * comment is this comment or none.
   */
  public static @Nullable PsiElement findAttachedElementFromComment(PsiComment psiComment) {
    PsiElement strictElement = findAssociatedElement(psiComment);
    if (strictElement != null) return strictElement;

    PsiElement next = psiComment.getNextSibling();

    while (next instanceof PsiWhiteSpace || next instanceof PsiComment || next != null && !(next instanceof JSElement)) {
      next = next.getNextSibling();
    }
    PsiElement associatedComment = findDocCommentWider(next);
    if (associatedComment != null && associatedComment != psiComment) return null;
    return next;
  }

  /**
   * Definition expressions are unwrapped. Named elements other than properties give their plain
   * name, and references give their full reference name such as "a.b.c".
   */
  public static @Nullable String getQualifiedNameFromPsi(@Nullable PsiElement namedElement) {
    if(namedElement instanceof JSDefinitionExpression) namedElement = ((JSDefinitionExpression)namedElement).getExpression();

    if(namedElement instanceof JSNamedElement && !(namedElement instanceof JSProperty)) {
      return ((JSNamedElement)namedElement).getName();
    }

    if(namedElement instanceof JSReferenceExpression) {
      final JSQualifiedName name = JSSymbolUtil.getAccurateReferenceName((JSReferenceExpression)namedElement);
      if(name != null) return name.getQualifiedName();
    }
    return null;
  }

  public static JSElementBase.@NotNull ClassOrInterface isClassOrInterface(final JSQualifiedNamedElement element) {
    if (element instanceof JSParameter) {
      return JSElementBase.ClassOrInterface.NONE;
    }
    final JSDocComment comment = JSStubBasedPsiTreeUtil.findDocComment(element);
    return comment != null && comment.hasInterfaceTag()
           ? JSElementBase.ClassOrInterface.INTERFACE
           : comment != null && comment.isClassExplicitly() ? JSElementBase.ClassOrInterface.CLASS : JSElementBase.ClassOrInterface.NONE;
  }

  /**
   * Returns the offset where the segment starting at startOffset ends, or -1 if no segment matches
   * there. Offset 0 uses the start pattern, later offsets the part pattern. For "a.b#c", 0 gives 1
   * and 2 gives 3.
   */
  public static int findNextNamepathSeparator(@NotNull String namepath, int startOffset) {
    Pattern pattern = startOffset == 0 ? NAMEPATH_START_PATTERN : NAMEPATH_PART_PATTERN;
    final Matcher partMatcher = pattern.matcher(namepath.subSequence(startOffset, namepath.length()));
    return !partMatcher.lookingAt() ? -1 : startOffset + partMatcher.end();
  }

  /**
   * Inserts the prefix before the last segment unless it is already there: "ns.Foo" with "I" gives
   * "ns.IFoo", and "ns.IFoo" stays unchanged.
   */
  public static @NotNull String appendPrefixToName(@NotNull String name, @NotNull String prefix) {
    int lastPartOffset = findLastNamepathPartOffset(name);

    if (!name.startsWith(prefix, lastPartOffset)) {
      name = new StringBuilder(name).insert(lastPartOffset, prefix).toString();
    }

    return name;
  }

  /**
   * Steps from segment to segment and remembers where the last non-empty segment starts. "ns.Foo"
   * gives 3. It stops at the end of the string, or when no segment matches (the -1 result), so
   * "a." gives 0.
   */
  private static int findLastNamepathPartOffset(@NotNull String namepath) {
    int startOffset = 0;
    int prevDot = -1;

    while (true) {
      int nextDot = findNextNamepathSeparator(namepath, prevDot + 1);
      if (nextDot - prevDot > 1) {
        startOffset = prevDot + 1;
      }
      if (nextDot >= namepath.length() || nextDot <= prevDot) return startOffset;
      prevDot = nextDot;
    }
  }

  public static boolean mayRelateTo(@NotNull JSDocComment docComment, @NotNull PsiElement element) {
    final JSElementIndexingData indexingData = docComment.getIndexingData();
    // if comment contains @typedef, it can relate only to element with the same name
    if (indexingData != null && element instanceof JSPsiNamedElementBase) {
      Collection<Pair<String, String>> typedefs = indexingData.getTypedefs();
      if (typedefs != null && typedefs.size() == 1) {
        Pair<String, String> pair = ContainerUtil.getFirstItem(typedefs);
        assert pair != null : "typedef element must not be null";
        if (pair.first != null && !pair.first.equals(((JSPsiNamedElementBase)element).getName())) return false;
      }
    }
    return true;
  }

  /**
   * Copies the comment to the new element and deletes the original, unless the new element already
   * has a direct-child JSDoc with identical text.
   */
  public static void moveJSDoc(@Nullable PsiComment docComment, @NotNull PsiElement newElement) {
    JSDocComment existingComment = PsiTreeUtil.getChildOfType(newElement, JSDocComment.class);
    if (docComment != null && (existingComment == null || !docComment.getText().equals(existingComment.getText()))) {
      copyJSDocComment(docComment, newElement);
      docComment.getParent().deleteChildRange(docComment, docComment);// delete original comment
    }
  }

  /**
   * A JSDoc goes inside the new element as its first child when the element has no JSDoc child
   * yet; otherwise the comment is added as a sibling before the element. Newlines are then added
   * where missing. An element with no children is left alone.
   */
  public static void copyJSDocComment(@Nullable PsiComment docComment, @NotNull PsiElement newElement) {
    if (docComment == null) return;

    if (null == newElement.getFirstChild()) {
      return;
    }
    JSDocComment existingComment = PsiTreeUtil.getChildOfType(newElement, JSDocComment.class);
    PsiElement result;
    if (docComment instanceof JSDocComment && existingComment == null) {
      PsiElement firstChild = newElement.getFirstChild();
      result = newElement.addBefore(docComment.copy(), firstChild);
      addNewLineBeforeIfNoNewlineNow(firstChild);
      addNewLineBeforeIfNoNewlineNow(newElement);
    }
    else {
      result = newElement.getParent().addBefore(docComment.copy(), newElement);
      addNewLineBeforeIfNoNewlineNow(result);
      addNewLineBeforeIfNoNewlineNow(newElement);
    }
  }

  /**
   * Adds a newline before the element unless the whitespace before it already contains one.
   */
  private static void addNewLineBeforeIfNoNewlineNow(@NotNull PsiElement newElement) {
    if (newElement.getPrevSibling() instanceof PsiWhiteSpace && StringUtil.countNewLines(newElement.getPrevSibling().getText()) > 0) return;
    JSChangeUtil.addWs(newElement.getParent().getNode(), newElement.getNode(), "\n");
  }

  /**
   * Climbs non-strictly to the nearest expression, property, function or JSDoc and looks up its
   * doc comment. A parent with a loaded stub uses expressions; otherwise statements are used in
   * their place.
   */
  public static @Nullable PsiElement findCommentForImplicitElement(@Nullable PsiElement implicitElementParent) {
    final boolean hasStub =
      implicitElementParent instanceof StubBasedPsiElement && ((StubBasedPsiElement<?>)implicitElementParent).getStub() != null;
    final PsiElement expression = PsiTreeUtil
      .getNonStrictParentOfType(implicitElementParent, hasStub ? JSExpression.class : JSStatement.class, JSProperty.class, JSFunction.class,
                                JSDocComment.class);
    return expression != null ? findDocComment(expression) : null;
  }

  /**
   * Finds the JSDoc comment owned by the given element or, failing that, the one leading the expression statement
   * that contains it (possibly as an argument of a call).
   *
   * @param implicitElementParent the parent element of the implicit element
   * @return the associated JSDoc comment or null if none is found
   */
  public static @Nullable JSDocComment findOwnDocCommentForImplicitElement(@NotNull PsiElement implicitElementParent) {
    if (implicitElementParent instanceof PsiFile) {
      return null;
    }

    // comment owned by the element itself
    final JSDocComment ownDocComment = findOwnDocComment(implicitElementParent);
    if (ownDocComment != null) {
      return ownDocComment;
    }

    PsiElement element = implicitElementParent.getParent();
    if (element instanceof PsiFile) {
      return null;
    }
    // Unwraps a call argument such as the object literal in "register({...});" up to its
    // statement, whose leading JSDoc is then returned.
    if (element instanceof JSArgumentList) {
      element = element.getParent();
    }
    if (element instanceof JSCallExpression) {
      element = element.getParent();
    }
    if (element instanceof JSExpressionStatement) {
      return getStartingChildDocComment(element.getNode());
    }
    return null;
  }

  /**
   * Looks up MDN docs for elements from core or bundled library files. TypeScript compile-time
   * types are replaced by a same-named non-type declaration when one resolves locally, call
   * signatures by their grandparent context, and references are skipped. The first candidate that
   * passes the checks decides the result. Inside a new expression an unqualified name tries
   * constructor docs "X.X" first. A WebApi miss falls back to GlobalObjects.
   */
  public static @Nullable MdnSymbolDocumentation getJsMdnDocumentation(@Nullable PsiElement element, @Nullable PsiElement context) {
    if (element != null && isFromCoreLibFile(element)) {
      List<PsiElement> candidates = new SmartList<>();

      if (element instanceof TypeScriptCompileTimeType) {
        PsiElement parent = JSResolveUtil.findParent(element);
        String name = ((TypeScriptCompileTimeType)element).getName();
        if (name != null && parent != null) {
          List<PsiElement> all = JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(name, parent);
          all.stream().filter(el -> !(el instanceof TypeScriptCompileTimeType)).findAny().ifPresent(candidates::add);
          if (candidates.isEmpty()) {
            candidates.add(element);
          }
        }
      }
      else if (element instanceof TypeScriptCallSignature) {
        candidates.add(ObjectUtils.doIfNotNull(element.getContext(), it -> it.getContext()));
      }
      else if (!(element instanceof JSReferenceExpression)) {
        candidates.add(element);
      }

      for (PsiElement candidate : candidates) {
        // Qualified-name and index lookups are skipped in dumb mode, when indexes are unavailable.
        if (!(candidate instanceof JSQualifiedNamedElement) || DumbService.isDumb(candidate.getProject())) {
          continue;
        }

        String qName = ((JSQualifiedNamedElement)candidate).getQualifiedName();
        if (StringUtil.isEmpty(qName)) {
          continue;
        }

        VirtualFile libFile = candidate.getContainingFile().getVirtualFile();
        if (libFile == null) {
          continue;
        }

        MdnApiNamespace namespace;
        if (JSCorePredefinedLibrariesProvider.isWebLibraryFileName(libFile.getName())) {
          namespace = MdnApiNamespace.WebApi;
          
          // An unqualified web API name is widened to the single other qualified name found in the
          // same library file. With targets "Foo" and "Bar.Foo" it becomes "Bar.Foo"; if "Baz.Foo"
          // also exists, it stays "Foo".
          if (!qName.contains(".")) {
            Collection<JSPsiElementBase> targets = JSClassResolver.getInstance()
              .findElementsByNameIncludingImplicit(qName, GlobalSearchScope.fileScope(element.getProject(), libFile));
            String exactName = null;

            for (JSPsiElementBase target : targets) {
              String elementQName = target.getQualifiedName();
              if (elementQName == null || elementQName.equals(qName)) {
                continue;
              }

              if (exactName != null && !exactName.equals(elementQName)) {
                exactName = null;
                break;
              }

              exactName = elementQName;
            }

            if (exactName != null) {
              qName = exactName;
            }
          }
        } else {
          // For other library files, names that also exist in the web libraries are looked up as
          // web APIs; all others as global objects.
          List<VirtualFile> domLibFiles = getDomLibraries(element.getProject());
          Collection<JSPsiElementBase>
            elements = JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(qName, GlobalSearchScope.filesScope(element.getProject(), domLibFiles));
          if (!elements.isEmpty()) {
            namespace = MdnApiNamespace.WebApi;
          } else {
            namespace = MdnApiNamespace.GlobalObjects;
          }
        }

        if (!qName.contains(".") && context != null) {
          MdnSymbolDocumentation constructorDocumentation = MdnDocumentationKt.getJsMdnDocumentation(namespace, qName + "." + qName);
          if (constructorDocumentation == null && namespace == MdnApiNamespace.WebApi) {
            constructorDocumentation = MdnDocumentationKt.getJsMdnDocumentation(MdnApiNamespace.GlobalObjects, qName + "." + qName);
          }
          if (constructorDocumentation != null) {
            PsiFile containingFile = context.getContainingFile();
            // When the caret context is whitespace, the element just before it is used, so "new
            // Foo " still counts as inside the new expression.
            if (containingFile != null && context instanceof PsiWhiteSpace) {
              context = containingFile.findElementAt(context.getTextRange().getStartOffset() - 1);
            }
            // The climb stops at statements and parameter lists, so only a new expression around
            // the context selects constructor docs.
            if (PsiTreeUtil.getContextOfType(context, false, JSNewExpression.class, JSStatement.class, JSParameterList.class) instanceof JSNewExpression) {
              return constructorDocumentation;
            }
          }
        }

        MdnSymbolDocumentation result = MdnDocumentationKt.getJsMdnDocumentation(namespace, qName);
        if (result == null && namespace == MdnApiNamespace.WebApi) {
          result = MdnDocumentationKt.getJsMdnDocumentation(MdnApiNamespace.GlobalObjects, qName);
        }
        return result;
      }
    }

    return null;
  }

  /**
   * Bundled TypeScript libraries whose file names mark them as web libraries.
   */
  private static @NotNull List<VirtualFile> getDomLibraries(@NotNull Project project) {
    TypeScriptLibraryProvider service = TypeScriptLibraryProvider.getService(project);
    Set<VirtualFile> libraries = service.getAllBundledLibraries();
    List<VirtualFile> list =
      ContainerUtil.filter(libraries, el -> JSCorePredefinedLibrariesProvider.isWebLibraryFileName(el.getName()));
    return list;
  }

  /**
   * True for library or bundled library files of TypeScript and for core predefined library files.
   */
  public static boolean isFromCoreLibFile(@NotNull PsiElement original) {
    VirtualFile originalFile = ObjectUtils.doIfNotNull(original.getContainingFile(), file -> file.getVirtualFile());
    return TypeScriptLibraryProvider.isLibraryOrBundledLibraryFile(original.getProject(), originalFile)
           || JSCorePredefinedLibrariesProvider.isCoreLibraryFile(originalFile);
  }

  public static @Nullable JSDocParametersMappingToFunctionInfo checkDocCommentMatchesFunctionSignature(@NotNull JSDocComment docComment,
                                                                                                      @NotNull JSFunction function) {
    final JSParameter[] parameters = function.getParameterVariables();
    Map<String, Integer> actualParameters = new HashMap<>(parameters.length);

    for (int i = 0; i < parameters.length; i++) {
      actualParameters.put(parameters[i].getName(), i);
    }

    Map<String, Integer> matchingTagIndexes = new HashMap<>();
    Map<Integer, String> tagNames = new HashMap<>();
    JSTagToParameterMap tagsToParameters = getTagToParameterMap(docComment, function, tagNames);

    for (Int2ObjectMap.Entry<JSParameterListElement> entry : Int2ObjectMaps.fastIterable(tagsToParameters.getMatchedTags())) {
      JSParameterListElement paramElement = entry.getValue();
      if (paramElement instanceof JSParameter) {
        matchingTagIndexes.put(paramElement.getName(), entry.getIntKey());
      }
    }

    Map<Integer, String> paramsToRemove = new HashMap<>();
    for (Integer nonMatchedTag : tagsToParameters.getNonMatchedTags().keySet()) {
      paramsToRemove.put(nonMatchedTag, tagNames.get(nonMatchedTag));
    }
    if (!paramsToRemove.isEmpty()) {
      for (String type : paramsToRemove.values()) {
        // A tag named "arguments" is kept even though no parameter has that name; only the first
        // such entry is taken out of the removal map.
        if ("arguments".equals(type)) {
          paramsToRemove.values().remove(type);
          break;
        }
      }
    }

    List<Pair<Integer, String>> parametersToAdd = Collections.emptyList();
    if (matchingTagIndexes.size() < actualParameters.size()) {
      parametersToAdd = new ArrayList<>();

      for (JSParameter parameter : parameters) {
        String parameterName = parameter.getName();

        Integer tagIndex = matchingTagIndexes.get(parameterName);
        if (tagIndex == null) {
          // A destructured parameter counts as documented when its outer destructuring parameter
          // is matched to a tag.
          if (JSDestructuringUtil.isDestructuring(parameter.getParent())) {
            JSDestructuringContext context = JSDestructuringContext.findDestructuringParents(parameter, it -> it instanceof JSDestructuringParameter);
            if (context.getOuterElement() != null && tagsToParameters.getMatchedTags().containsValue(context.getOuterElement())) {
              continue;
            }
          }

          int insertionPlace = -1;
          int insertedParameterIndex = actualParameters.get(parameterName);
          for (Map.Entry<String, Integer> entry : matchingTagIndexes.entrySet()) {
            if (insertedParameterIndex < actualParameters.get(entry.getKey())) {
              insertionPlace = insertionPlace == -1 ? entry.getValue() : Math.min(insertionPlace, entry.getValue());
            }
            else if (insertedParameterIndex > actualParameters.get(entry.getKey())) {
              insertionPlace = Math.max(insertionPlace, entry.getValue() + 1);
            }
          }
          parametersToAdd.add(Pair.create(insertionPlace == -1 ? Integer.MAX_VALUE : insertionPlace, parameterName));
        }
      }
    }

    if (!parametersToAdd.isEmpty() || !paramsToRemove.isEmpty()) {
      // hasParamTag is true when any @param tag was matched, unmatched or rest-typed.
      boolean hasParamTag = !tagsToParameters.isEmpty();
      return new JSDocParametersMappingToFunctionInfo(parametersToAdd, paramsToRemove, hasParamTag);
    }
    return null;
  }

  public static @NotNull JSTagToParameterMap getTagToParameterMap(@NotNull JSDocComment docComment, @NotNull JSFunction function,
                                                                  @Nullable Map<Integer, String> outTagNames) {
    final JSParameter[] parameters = function.getParameterVariables();
    Map<String, JSParameter> actualParameters = new HashMap<>(parameters.length);

    for (JSParameter parameter : parameters) {
      actualParameters.put(parameter.getName(), parameter);
    }

    final JSDocTag[] tags = docComment.getTags();
    final Int2ObjectMap<JSParameterListElement> matchedTags = new Int2ObjectOpenHashMap<>();
    final Int2ObjectMap<JSDocTag> unmatchedTags = new Int2ObjectOpenHashMap<>();
    int restIndex = -1;

    Map<String, JSDestructuringParameter> dummyNameToDestructuringParameter = new HashMap<>();
    final JSParameterListElement[] parameterElements = function.getParameters();
    int destructuringParameterElement = 0;
    for (int i = 0; i < tags.length; i++) {
      JSDocTag tag = tags[i];
      if (tag.is(JSDocBlockTags.PARAM)) {
        String namepath = tag.getNamepathText();
        if (namepath != null && namepath.indexOf('.') >= 0) {
          final List<String> qName = JSQualifiedNameImpl.fromQualifiedName(namepath).toComponents();
          String outerName = ContainerUtil.getFirstItem(qName);
          final JSDestructuringParameter destructuringParameter = dummyNameToDestructuringParameter.getOrDefault(outerName, null);

          if (destructuringParameter != null) {
            final PsiElement target = destructuringParameter.getTarget();

            PsiElement targetIt = target;

            for (int componentIndex = 1; componentIndex < qName.size(); componentIndex++) {
              if (targetIt instanceof JSDestructuringObject) {
                JSDestructuringProperty property = ((JSDestructuringObject)targetIt).findProperty(qName.get(componentIndex));
                if (property != null) {
                  targetIt = property.getDestructuringElement();
                  continue;
                }
              }

              targetIt = null;
              break;
            }

            if (targetIt instanceof JSParameter) {
              matchedTags.put(i, (JSParameter)targetIt);
            }
          }
        }
        else {
          if (outTagNames != null) outTagNames.put(i, namepath);
          if (actualParameters.containsKey(namepath)) {
            var jsParameter = actualParameters.get(namepath);
            matchedTags.put(i, jsParameter);
            // When the parameter is the rest property inside a destructuring, as in "{a,
            // ...rest}", its name is bound to the outer destructuring parameter so later dotted
            // tags can reach its siblings.
            var destructuringParameter = getOuterParameterForRestPropertyParameter(jsParameter);
            if (destructuringParameter != null) {
              dummyNameToDestructuringParameter.put(namepath, destructuringParameter);
            }
          }
          else {
            boolean rest = false;
            String type = tag.getTypeText();
            if (type != null) {
              JSParameterTypeDecorator parameterType = new JSTypeParser(docComment.getProject(), type, JSTypeSource.EMPTY).parseParameterType();
              rest = parameterType != null && parameterType.isRest();
            }
            if (!rest) {
              boolean isDestructuring = false;
              // The cursor is shared across tags, so each destructuring parameter is claimed at
              // most once, in declaration order; a name already bound is not bound to another one.
              for (; destructuringParameterElement < parameterElements.length; destructuringParameterElement++) {
                if (!(parameterElements[destructuringParameterElement] instanceof JSDestructuringParameter)) continue;
                if (dummyNameToDestructuringParameter.containsKey(namepath)) continue;
                dummyNameToDestructuringParameter.put(namepath, (JSDestructuringParameter)parameterElements[destructuringParameterElement]);
                matchedTags.put(i, parameterElements[destructuringParameterElement]);
                isDestructuring = true;
                destructuringParameterElement++;
                break;
              }
              if (!isDestructuring) {
                unmatchedTags.put(i, tags[i]);
              }
              continue;
            }
            else {
              restIndex = i;
            }
          }
        }
      }
    }
    return new JSTagToParameterMap(matchedTags, unmatchedTags, restIndex);
  }

  /**
   * For "function f({a, ...rest})" and the parameter rest, returns the destructuring parameter;
   * any other shape gives null.
   */
  private static @Nullable JSDestructuringParameter getOuterParameterForRestPropertyParameter(@NotNull JSParameter parameter) {
    PsiElement parent = parameter.getParent();
    if (parent instanceof JSDestructuringProperty && ((JSDestructuringProperty)parent).isRest()) {
      final PsiElement grandParent = parent.getParent();
      if (grandParent instanceof JSDestructuringObject) {
        final PsiElement destructuringParameter = grandParent.getParent();
        if (destructuringParameter instanceof JSDestructuringParameter) return (JSDestructuringParameter)destructuringParameter;
      }
    }
    return null;
  }

  public static final class JSDocParametersMappingToFunctionInfo {
    private final List<Pair<Integer, String>> myParamsToAdd;
    private final Map<Integer, String> myParamsToRemove;
    private final boolean myHasParamTag;

    public JSDocParametersMappingToFunctionInfo(final List<Pair<Integer, String>> paramsToAdd, final Map<Integer, String> paramsToRemove,
                                                boolean hasParamTag) {
      myParamsToAdd = paramsToAdd;
      myParamsToRemove = paramsToRemove;
      myHasParamTag = hasParamTag;
    }

    public List<Pair<Integer, String>> getParamsToAdd() {
      return myParamsToAdd;
    }

    public Map<Integer, String> getParamsToRemove() {
      return myParamsToRemove;
    }

    public boolean hasParamTag() {
      return myHasParamTag;
    }
  }

  /**
   * Tag-index-keyed result of getTagToParameterMap; the rest index is -1 when there is no rest
   * tag.
   */
  public static final class JSTagToParameterMap {
    private final @NotNull Int2ObjectMap<JSParameterListElement> myMatchedTags;
    private final @NotNull Int2ObjectMap<JSDocTag> myNonMatchedTags;
    private final int myRestDocTagIndex;

    public JSTagToParameterMap(@NotNull Int2ObjectMap<JSParameterListElement> matchedTags,
                               @NotNull Int2ObjectMap<JSDocTag> nonMatchedTags,
                               int restDocTagIndex) {
      myMatchedTags = matchedTags;
      myNonMatchedTags = nonMatchedTags;
      myRestDocTagIndex = restDocTagIndex;
    }

    public Int2ObjectMap<JSParameterListElement> getMatchedTags() {
      return myMatchedTags;
    }

    public Int2ObjectMap<JSDocTag> getNonMatchedTags() {
      return myNonMatchedTags;
    }

    public int getRestDocTagIndex() {
      return myRestDocTagIndex;
    }

    /**
     * Linear search over the matched tags. It also finds a destructuring parameter through a
     * rest-property parameter matched to a tag, and gives -1 when nothing matches; if several tags
     * match, the first in hash-map iteration order wins.
     */
    public int getTagForParameter(@NotNull JSParameterListElement parameter) {
      for (Int2ObjectMap.Entry<JSParameterListElement> entry : Int2ObjectMaps.fastIterable(myMatchedTags)) {
        JSParameterListElement element = entry.getValue();

        if (parameter.equals(element) || (element instanceof JSParameter &&
                                          parameter.equals(getOuterParameterForRestPropertyParameter((JSParameter)element)))) {
          return entry.getIntKey();
        }
      }

      return -1;
    }

    /**
     * Empty only when nothing matched, nothing failed to match and there is no rest tag.
     */
    public boolean isEmpty() {
      return myMatchedTags.isEmpty() && myNonMatchedTags.isEmpty() && myRestDocTagIndex == -1;
    }
  }

  /**
   * Elements without a JSDoc get JSContext.UNKNOWN.
   */
  public static JSContext findJSContext(@NotNull PsiElement element) {
    PsiComment comment = findDocComment(element);
    if (comment instanceof JSDocComment) {
      return ((JSDocComment)comment).getJSContext();
    }
    return JSContext.UNKNOWN;
  }

  public static boolean isExtendedTypeName(CharSequence type) {
    return ourJSDocExtendedTypeNamePattern.matcher(type).matches();
  }

  /**
   * Returns text ranges, shifted by offset, for the parameter name (group 2) and for each segment
   * of its field tail (group 3). With "opts.a.b - desc" and offset 10, "opts" is 10..14 and the
   * tail ".a.b", which starts at 4, gives 15..16 and 17..18. A text that names no parameter gives
   * no name range.
   */
  public static @NotNull List<TextRange> getParameterNameRanges(final int offset, @NotNull final String text) {
    final Matcher matcher = ourJSDocParametersRestPattern.matcher(text);
    if (matcher.matches() && matcher.groupCount() >= 2) {
      final int start = matcher.start(2);
      final int end = matcher.end(2);
      final List<TextRange> result = new SmartList<>();
      if (start >= 0 && end >= 0 && end > start) {
        result.add(TextRange.create(start,end).shiftRight(offset));
      }
      int tailStart = matcher.start(3);
      if (tailStart != -1) {
        String tail = matcher.group(3);
        int currentStart = 0;
        // Splits the tail at dots, so empty pieces from the leading dot or from "[]." steps are
        // skipped.
        while (currentStart < tail.length()) {
          int indexOfDot = tail.indexOf('.', currentStart);
          if (indexOfDot == -1) indexOfDot = tail.length();
          if (currentStart < indexOfDot) {
            result.add(TextRange.create(currentStart,indexOfDot).shiftRight(offset + tailStart));
          }
          currentStart = indexOfDot + 1;
        }
      }
      return result;
    }
    return Collections.emptyList();
  }

  /**
   * Only JavaScript-dialect elements read a namespace from JSDoc; every other dialect gets null.
   */
  public static @Nullable JSNamespace getNamespaceFromJSDoc(@NotNull JSNamedElement element) {
    if (DialectDetector.isJavaScript(element)) {
      return getNamespaceFromJSDoc(findDocComment(element));
    }
    return null;
  }

  /**
   * A namespace is built only when the comment gives an explicit name or explicitly declares a
   * namespace.
   */
  public static @Nullable JSNamespace getNamespaceFromJSDoc(@Nullable PsiComment docComment) {
    if (docComment instanceof JSDocComment) {
      JSDocComment jsDocComment = (JSDocComment)docComment;
      if (jsDocComment.getExplicitName() != null || jsDocComment.isNamespaceExplicitlyDeclared()) {
        return JSNamedTypeFactory.createNamespace(jsDocComment.getNamespace(), JSTypeSourceFactory.createTypeSource(jsDocComment, true),
                                                  JSTypeContext.fromJSContext(jsDocComment.getJSContext()), false);
      }
    }
    return null;
  }
}
