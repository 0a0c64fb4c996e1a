package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common base of the sub-parsers (expressions, statements, functions, types): they share the top level parser's
 * builder and dialect.
 */
public class JavaScriptParserBase<T extends JavaScriptParser> {
  /**
   * The dialect the file is parsed in, put on the builder when parsing starts.
   */
  public static final Key<DialectOptionHolder> JS_DIALECT_KEY = Key.create("js.dialect");
  /**
   * Makes the parser read the whole input as one element of the given kind instead of as statements.
   */
  public static final Key<ForceContext> FORCE_CONTEXT_KEY = Key.create("js.force.context");

  public enum ForceContext {
    Type, TypeAllowEmpty, Parameter
  }

  /**
   * A doc comment right before an element belongs to it; other comments and whitespace stay outside.
   */
  public static final WhitespacesAndCommentsBinder INCLUDE_DOC_COMMENT_AT_LEFT = new WhitespacesAndCommentsBinder() {
    @Override
    public int getEdgePosition(List<? extends IElementType> tokens, boolean atStreamEdge, TokenTextGetter getter) {
      for (int idx = tokens.size() - 1; idx >= 0; idx--) {
        if (tokens.get(idx) == JSTokenTypes.DOC_COMMENT) return idx;
      }
      return tokens.size();
    }
  };

  /**
   * As INCLUDE_DOC_COMMENT_AT_LEFT, but the doc comment is taken only when no empty line separates it from the
   * element.
   */
  public static final WhitespacesAndCommentsBinder INCLUDE_DOC_COMMENT_AT_LEFT_NO_EXTRA_LINEBREAK = new WhitespacesAndCommentsBinder() {
    @Override
    public int getEdgePosition(List<? extends IElementType> tokens, boolean atStreamEdge, TokenTextGetter getter) {
      for (int idx = tokens.size() - 1; idx >= 0; idx--) {
        IElementType type = tokens.get(idx);
        if (type == JSTokenTypes.DOC_COMMENT) return idx;
        if (type == JSTokenTypes.WHITE_SPACE && countLineBreaks(getter.get(idx)) > 1) break;
      }
      return tokens.size();
    }
  };

  /**
   * Bound on the nesting that chains (such as else-if) build, beyond which the parser flattens them.
   */
  protected static final int MAX_TREE_DEPTH = 100;

  protected final T myJavaScriptParser;
  protected final PsiBuilder builder;

  protected JavaScriptParserBase(T parser) {
    myJavaScriptParser = parser;
    builder = parser.builder;
  }

  private static int countLineBreaks(CharSequence text) {
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') count++;
    }
    return count;
  }

  protected boolean isIdentifierToken(@Nullable IElementType tokenType) {
    return myJavaScriptParser.isIdentifierToken(tokenType);
  }

  protected boolean isIdentifierName(@Nullable IElementType tokenType) {
    return myJavaScriptParser.isIdentifierName(tokenType);
  }

  /**
   * Consumes the expected token, or reports the message with the given bundle key and leaves the token in place.
   */
  public static boolean checkMatches(@NotNull PsiBuilder builder, @NotNull IElementType token, @NotNull String errorKey) {
    if (builder.getTokenType() == token) {
      builder.advanceLexer();
      return true;
    }
    builder.error(JavaScriptBundle.message(errorKey));
    return false;
  }

  /**
   * Whether a line break lies between the previous token and the current one. A closing brace and the end of the
   * input count as one too: there, as after a line break, a statement may end without a semicolon.
   */
  public static boolean hasLineTerminatorBefore(@NotNull PsiBuilder builder) {
    IElementType current = builder.getTokenType();
    if (current == null || current == JSTokenTypes.RBRACE) return true;
    for (int step = -1; ; step--) {
      IElementType type = builder.rawLookup(step);
      if (type == null) return false;
      if (type != JSTokenTypes.WHITE_SPACE && !JSTokenTypes.COMMENTS.contains(type)) return false;
      if (hasLineBreak(builder, step)) return true;
    }
  }

  /**
   * Whether a line break lies right before the token the given number of tokens ahead (white space and comments
   * not counted).
   */
  public static boolean hasLineTerminator(@NotNull PsiBuilder builder, int steps) {
    builder.getTokenType();
    int raw = 0;
    for (int seen = 0; seen < steps; ) {
      raw++;
      IElementType type = builder.rawLookup(raw);
      if (type == null) return false;
      if (type != JSTokenTypes.WHITE_SPACE && !JSTokenTypes.COMMENTS.contains(type)) seen++;
    }
    for (int step = raw - 1; step > 0; step--) {
      IElementType type = builder.rawLookup(step);
      if (type != JSTokenTypes.WHITE_SPACE && !JSTokenTypes.COMMENTS.contains(type)) return false;
      if (hasLineBreak(builder, step)) return true;
    }
    return false;
  }

  /**
   * Whether a line break lies between the current token and the next one.
   */
  public static boolean hasLineTerminatorAfter(@NotNull PsiBuilder builder) {
    builder.getTokenType();
    for (int step = 1; ; step++) {
      IElementType type = builder.rawLookup(step);
      if (type == null) return false;
      if (type != JSTokenTypes.WHITE_SPACE && !JSTokenTypes.COMMENTS.contains(type)) return false;
      if (hasLineBreak(builder, step)) return true;
    }
  }

  private static boolean hasLineBreak(@NotNull PsiBuilder builder, int step) {
    CharSequence text = builder.getOriginalText();
    int start = builder.rawTokenTypeStart(step);
    int end = builder.rawTokenTypeStart(step + 1);
    for (int i = start; i < end && i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n' || c == '\r') return true;
    }
    return false;
  }

  @Nullable
  protected DialectOptionHolder getDialect() {
    return myJavaScriptParser.getDialect();
  }

  /**
   * Plain JavaScript: no dialect, or one of the ECMAScript dialects that aren't TypeScript or ActionScript.
   */
  protected boolean isJavaScript() {
    DialectOptionHolder dialect = getDialect();
    return dialect == null || dialect.isJavaScript();
  }

  protected boolean isJSorTS() {
    DialectOptionHolder dialect = getDialect();
    return isJavaScript() || dialect != null && dialect.isTypeScript;
  }

  protected boolean isTypeScript() {
    DialectOptionHolder dialect = getDialect();
    return dialect != null && dialect.isTypeScript;
  }

  protected boolean isECMAL4() {
    DialectOptionHolder dialect = getDialect();
    return dialect != null && dialect.isECMA4;
  }
}
