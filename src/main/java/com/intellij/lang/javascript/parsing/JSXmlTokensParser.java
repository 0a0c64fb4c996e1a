package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parser for XML literals (E4X) given as XML tokens by the lexer: a tag with its attributes, "{expression}"
 * parts and content, nested tags included, becomes one XML literal expression.
 */
public class JSXmlTokensParser extends JavaScriptParserBase<JavaScriptParser<?, ?, ?, ?>> implements JSXmlParser {
  public JSXmlTokensParser(JavaScriptParser<?, ?, ?, ?> parser) {
    super(parser);
  }

  @Override
  public boolean isXmlTagStart(@Nullable IElementType currentToken) {
    return currentToken == JSTokenTypes.XML_START_TAG_START;
  }

  @Override
  public boolean parseTag(@NotNull Stack<String> names) {
    if (!isXmlTagStart(builder.getTokenType())) return false;
    PsiBuilder.Marker literal = builder.mark();
    parseTagNoMarker(names);
    literal.done(getXmlLiteralElementType());
    return true;
  }

  protected IElementType getXmlLiteralElementType() {
    return JSElementTypes.XML_LITERAL_EXPRESSION;
  }

  /**
   * Dialect parts inside a start tag (such as type arguments after a JSX tag name), starting at the given token;
   * returns whether it parsed one.
   */
  protected boolean parseSpecialTagEntity(IElementType firstTokenType) {
    return false;
  }

  /**
   * From "&lt;" to the end of the tag: the empty-tag end, or the content and the matching end tag.
   */
  private void parseTagNoMarker(@NotNull Stack<String> names) {
    builder.advanceLexer();
    String name = parseTagName();
    while (true) {
      IElementType type = builder.getTokenType();
      if (type == null) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.gt"));
        return;
      }
      if (type == JSTokenTypes.XML_EMPTY_TAG_END) {
        builder.advanceLexer();
        return;
      }
      if (type == JSTokenTypes.XML_TAG_END) {
        builder.advanceLexer();
        break;
      }
      if (type == JSTokenTypes.XML_LBRACE) {
        parseEmbeddedExpression(false);
      }
      else if (type == JSTokenTypes.XML_NAME) {
        parseAttribute();
      }
      else if (!parseSpecialTagEntity(type)) {
        builder.advanceLexer();
      }
    }

    names.push(name);
    try {
      while (true) {
        IElementType type = builder.getTokenType();
        if (type == null) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.end.tag", name));
          return;
        }
        if (type == JSTokenTypes.XML_END_TAG_START) {
          builder.advanceLexer();
          String endName = parseTagName();
          if (!endName.equals(name)) {
            builder.error(JavaScriptBundle.message("javascript.parser.message.expected.end.tag", name));
          }
          checkMatches(builder, JSTokenTypes.XML_TAG_END, "javascript.parser.message.expected.gt");
          return;
        }
        if (type == JSTokenTypes.XML_START_TAG_START) {
          parseNestedTag(names);
        }
        else if (type == JSTokenTypes.XML_LBRACE) {
          parseEmbeddedExpression(true);
        }
        else {
          builder.advanceLexer();
        }
      }
    }
    finally {
      names.pop();
    }
  }

  /**
   * A tag in the content of another: part of the enclosing literal.
   */
  protected void parseNestedTag(@NotNull Stack<String> names) {
    parseTagNoMarker(names);
  }

  /**
   * The name tokens of a tag name ("a", "a.b", "svg:rect"), which follow each other with no white space; the
   * attribute names after it are not part of it.
   */
  private @NotNull String parseTagName() {
    StringBuilder name = new StringBuilder();
    int end = -1;
    while ((builder.getTokenType() == JSTokenTypes.XML_TAG_NAME || builder.getTokenType() == JSTokenTypes.XML_NAME) &&
           (end < 0 || builder.getCurrentOffset() == end)) {
      String text = builder.getTokenText();
      name.append(text);
      end = builder.getCurrentOffset() + text.length();
      builder.advanceLexer();
    }
    if (builder.getTokenType() == JSTokenTypes.XML_LBRACE) {
      parseEmbeddedExpression(false);
    }
    return name.toString();
  }

  /**
   * An attribute of a start tag: its name, and "=" with a quoted value or a "{expression}" where written.
   */
  private void parseAttribute() {
    PsiBuilder.Marker attribute = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.XML_ATTR_EQUAL) {
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.XML_LBRACE) {
        PsiBuilder.Marker value = builder.mark();
        parseEmbeddedExpression(false);
        value.done(JSElementTypes.XML_ATTRIBUTE_VALUE);
      }
      else if (builder.getTokenType() == JSTokenTypes.XML_ATTR_VALUE_START) {
        PsiBuilder.Marker value = builder.mark();
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.XML_ATTR_VALUE) builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.XML_ATTR_VALUE_END) builder.advanceLexer();
        value.done(JSElementTypes.XML_ATTRIBUTE_VALUE);
      }
    }
    attribute.done(JSStubElementTypes.XML_ATTRIBUTE);
  }

  /**
   * "{expression}", or a "{...spread}" as in a spread attribute, as embedded content; in a tag's content it may hold no
   * expression, only a comment.
   */
  private void parseEmbeddedExpression(boolean emptyAllowed) {
    PsiBuilder.Marker script = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) myJavaScriptParser.getExpressionParser().parseSpreadOrAssignmentExpression();
    else if (!emptyAllowed || builder.getTokenType() != JSTokenTypes.XML_RBRACE) myJavaScriptParser.getExpressionParser().parseExpression();
    checkMatches(builder, JSTokenTypes.XML_RBRACE, "javascript.parser.message.expected.rbrace");
    script.done(JSStubElementTypes.XML_JS_SCRIPT);
  }
}
