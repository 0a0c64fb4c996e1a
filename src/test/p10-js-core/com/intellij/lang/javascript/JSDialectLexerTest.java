/*
 * Runs JSFlexAdapter with one dialect's scanner over short sources and compares the significant
 * tokens with expected lists, each token written as its debug name and its text. tokens also
 * checks that the tokens cover the text with no gap or overlap, so every expected list is a full
 * scan. The cases cover TypeScript statements, regular expression versus division, nested
 * templates, restart states, literals, comments, operators, dialect keywords, and JSX tags in the
 * JSX dialects, TSX and Flow.
 */
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * JavaScript and TypeScript text tokenised by each dialect's scanner under JSFlexAdapter.
 */
class JSDialectLexerTest {
  /**
   * The significant tokens as "TYPE text".
   */
  private static List<String> tokens(DialectOptionHolder dialect, String text) {
    JSFlexAdapter lexer = new JSFlexAdapter(dialect);
    lexer.start(text);
    List<String> result = new ArrayList<>();
    IElementType type;
    // end is the end of the last token. Each new token must start there, and after the loop end
    // must equal the text length.
    int end = 0;
    while ((type = lexer.getTokenType()) != null) {
      assertEquals(end, lexer.getTokenStart());
      end = lexer.getTokenEnd();
      // White space is dropped so that the expected lists read like the words of the source.
      if (type != JSTokenTypes.WHITE_SPACE) result.add(type.getDebugName() + " " + lexer.getTokenText());
      lexer.advance();
    }
    assertEquals(text.length(), end);
    return result;
  }

  @Test
  void typeScriptStatement() {
    assertEquals(List.of("let let", "IDENTIFIER x", "COLON :", "number number", "EQ =", "IDENTIFIER a", "DIV /", "NUMERIC_LITERAL 2",
                         "SEMICOLON ;", "END_OF_LINE_COMMENT // half"),
                 tokens(DialectOptionHolder.TS, "let x: number = a / 2; // half"));
  }

  @Test
  void slashStartsARegularExpressionWhereAnExpressionMayStart() {
    assertEquals(List.of("const const", "IDENTIFIER r", "EQ =", "REGEXP_LITERAL /a[/]b\\//gi", "SEMICOLON ;"),
                 tokens(DialectOptionHolder.JS_WITH_JSX, "const r = /a[/]b\\//gi;"));
    // After return, a slash opens a regular expression. After ), a slash divides, so /x/ becomes
    // two divisions around an identifier.
    assertEquals(List.of("return return", "REGEXP_LITERAL /x/"), tokens(DialectOptionHolder.JS_WITH_JSX, "return /x/"));
    assertEquals(List.of("RPAR )", "DIV /", "IDENTIFIER x", "DIV /"), tokens(DialectOptionHolder.JS_WITH_JSX, ") /x/"));
    // no closing slash on the line: a division
    assertEquals(List.of("EQ =", "DIV /", "IDENTIFIER x"), tokens(DialectOptionHolder.JS_WITH_JSX, "= /x\n"));
  }

  @Test
  void templatesWithNestedSubstitutions() {
    // The escaped backquote stays in the first template part. ${ opens a substitution that holds
    // an inner template with its own ${, and braces inside an expression are plain LBRACE and
    // RBRACE. The RBRACE that closes the outer substitution comes before e{}, which is template
    // text again.
    assertEquals(List.of("BACKQUOTE `", "STRING_TEMPLATE_PART a\\`", "DOLLAR $", "LBRACE {", "IDENTIFIER b", "PLUS +", "BACKQUOTE `",
                         "STRING_TEMPLATE_PART c", "DOLLAR $", "LBRACE {", "LBRACE {", "RBRACE }", "RBRACE }", "BACKQUOTE `",
                         "RBRACE }", "STRING_TEMPLATE_PART e{}", "BACKQUOTE `"),
                 tokens(DialectOptionHolder.JS_WITH_JSX, "`a\\`${b + `c${{}}`}e{}`"));
  }

  @Test
  void insideATemplateLexingCannotRestart() {
    JSFlexAdapter lexer = new JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX);
    lexer.start("x `a${b}`");
    // The state is 0 before the template. After x, the space and the backquote, the lexer is
    // inside the template and its state is no longer 0.
    assertEquals(0, lexer.getState());
    lexer.advance();
    lexer.advance();
    assertSame(JSTokenTypes.BACKQUOTE, lexer.getTokenType());
    lexer.advance();
    assertSame(JSTokenTypes.STRING_TEMPLATE_PART, lexer.getTokenType());
    assertNotEquals(0, lexer.getState());
  }

  @Test
  void restartedAtAnyTokenOfStateZeroLexingGivesTheSameTokens() {
    // after "a" a '/' divides; restarted there with state 0 the scanner would read "/b/g" as a regular expression
    String text = "x = a\n/b/g";
    List<String> full = tokens(DialectOptionHolder.JS_WITH_JSX, text);
    JSFlexAdapter lexer = new JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX);
    // At each token whose state is 0, the rest of the text is scanned from scratch. Tokens reached
    // with any other state are skipped, with no restart tried there.
    for (lexer.start(text); lexer.getTokenType() != null; lexer.advance()) {
      if (lexer.getState() != 0) continue;
      List<String> restarted = tokens(DialectOptionHolder.JS_WITH_JSX, text.substring(lexer.getTokenStart()));
      // The expected tail is as long as the restarted list, so the two must agree token for token
      // from the restart point to the end.
      assertEquals(full.subList(full.size() - restarted.size(), full.size()), restarted, "restart at " + lexer.getTokenStart());
    }
  }

  @Test
  void asOfImportSpecifiersIsAKeywordThatStillNames() {
    // the statement parser reads "as" of "import {a as b}" and "* as ns" by its keyword token
    assertEquals(List.of("import import", "LBRACE {", "IDENTIFIER a", "as as", "IDENTIFIER b", "RBRACE }", "from from",
                         "SINGLE_QUOTE_STRING_LITERAL 'm'"),
                 tokens(DialectOptionHolder.JS_WITH_JSX, "import {a as b} from 'm'"));
    // AS_KEYWORD is in the set of tokens that may serve as identifiers, so as can still be used as
    // a name.
    assertTrue(JSKeywordSets.JS_IDENTIFIER_TOKENS_SET.contains(JSTokenTypes.AS_KEYWORD));
  }

  @Test
  void literals() {
    // A hex number with separators and a BigInt suffix, an exponent, a leading dot and a digit
    // separator each give a single literal. ?.5 reads as QUEST and then .5, while ?.p is ELVIS.
    assertEquals(List.of("NUMERIC_LITERAL 0x1F_FFn", "NUMERIC_LITERAL 1e-3", "NUMERIC_LITERAL .5", "NUMERIC_LITERAL 1_000.25",
                         "STRING_LITERAL \"a\\\"b\"", "SINGLE_QUOTE_STRING_LITERAL 'c'", "DOT_DOT_DOT ...", "QUEST ?",
                         "NUMERIC_LITERAL .5", "ELVIS ?.", "IDENTIFIER p"),
                 tokens(DialectOptionHolder.JS_WITH_JSX, "0x1F_FFn 1e-3 .5 1_000.25 \"a\\\"b\" 'c' ... ?.5 ?.p"));
  }

  @Test
  void commentsAndLongestOperators() {
    assertEquals(List.of("DOC_COMMENT /** doc */", "C_STYLE_COMMENT /**/", "C_STYLE_COMMENT /* c */", "IDENTIFIER a",
                         "GTGTGTEQ >>>=", "IDENTIFIER b", "QUEST_QUEST_EQ ??=", "IDENTIFIER c", "EQGT =>", "NEQEQ !==", "AT @", "BAD_CHARACTER \u00A7"),
                 tokens(DialectOptionHolder.JS_WITH_JSX, "/** doc *//**//* c */a>>>=b??=c=>!==@\u00A7"));
  }

  @Test
  void keywordsAndPrivateNamesDependOnTheDialect() {
    // TypeScript reads type as a keyword and #p as one private name. JS_1_5 reads type as an
    // identifier and # as a SHARP token of its own. $ is an identifier character in both dialects.
    assertEquals(List.of("type type", "IDENTIFIER T", "EQ =", "PRIVATE_IDENTIFIER #p", "DOT .", "IDENTIFIER $x1"),
                 tokens(DialectOptionHolder.TS, "type T = #p.$x1"));
    assertEquals(List.of("IDENTIFIER type", "IDENTIFIER T", "EQ =", "SHARP #", "IDENTIFIER p", "DOT .", "IDENTIFIER $x1"),
                 tokens(DialectOptionHolder.JS_1_5, "type T = #p.$x1"));
    // Flow has opaque as a keyword, and ECMA_4 has int as one.
    assertEquals(List.of("opaque opaque", "type type", "IDENTIFIER T"), tokens(DialectOptionHolder.FLOW, "opaque type T"));
    assertEquals(List.of("int int", "IDENTIFIER x"), tokens(DialectOptionHolder.ECMA_4, "int x"));
  }
  @Test
  void jsxTagsAreScannedIntoXmlTokens() {
    // Inside a tag, names, = and quoted values become XML tokens, and the braces around an
    // embedded expression become XML_LBRACE and XML_RBRACE. The expression inside them, such as
    // f({}), is scanned as JavaScript.
    assertEquals(List.of("const const", "IDENTIFIER a", "EQ =", "XML_START_TAG_START <", "XML_TAG_NAME div", "XML_NAME id", "XML_EQ =",
                         "XML_ATTRIBUTE_VALUE_START_DELIMITER \"", "XML_ATTRIBUTE_VALUE_TOKEN x", "XML_ATTRIBUTE_VALUE_END_DELIMITER \"",
                         "XML_LBRACE {", "DOT_DOT_DOT ...", "IDENTIFIER p", "XML_RBRACE }", "XML_TAG_END >", "XML_DATA_CHARACTERS hi ",
                         "XML_LBRACE {", "IDENTIFIER f", "LPAR (", "LBRACE {", "RBRACE }", "RPAR )", "XML_RBRACE }",
                         "XML_START_TAG_START <", "XML_TAG_NAME br", "XML_EMPTY_ELEMENT_END />", "XML_END_TAG_START </",
                         "XML_TAG_NAME div", "XML_TAG_END >", "SEMICOLON ;"),
                 tokens(DialectOptionHolder.JS_WITH_JSX, "const a = <div id=\"x\" {...p}>hi {f({})}<br/></div>;"));
    // a tag inside an embedded expression, a fragment, and '<' after an operand: a comparison
    assertEquals(List.of("return return", "XML_START_TAG_START <", "XML_TAG_END >", "XML_LBRACE {", "IDENTIFIER a", "LT <", "IDENTIFIER b",
                         "ANDAND &&", "XML_START_TAG_START <", "XML_TAG_NAME i", "XML_EMPTY_ELEMENT_END />", "XML_RBRACE }",
                         "XML_DATA_CHARACTERS  a ", "XML_ENTITY_REF &amp;", "XML_DATA_CHARACTERS  b & c",
                         "XML_END_TAG_START </", "XML_TAG_END >", "DIV /", "IDENTIFIER x"),
                 tokens(DialectOptionHolder.JS_WITH_JSX, "return <>{a < b && <i/>} a &amp; b & c</> / x"));
    // no tags outside the JSX dialects
    assertEquals(List.of("EQ =", "LT <", "IDENTIFIER div", "GT >"), tokens(DialectOptionHolder.TS, "= <div>"));
  }

  @Test
  void tsxTellsGenericParametersFromTags() {
    // In TSX, the trailing comma in <T,> marks generic parameters, so < and > stay LT and GT,
    // while <T/> after => is a tag.
    assertEquals(List.of("IDENTIFIER f", "EQ =", "LT <", "IDENTIFIER T", "COMMA ,", "GT >", "LPAR (", "IDENTIFIER x", "COLON :",
                         "IDENTIFIER T", "RPAR )", "EQGT =>", "XML_START_TAG_START <", "XML_TAG_NAME T", "XML_EMPTY_ELEMENT_END />"),
                 tokens(DialectOptionHolder.TSX, "f = <T,>(x: T) => <T/>"));
    // Flow: "(a)" after "<T>" reads as parameters unless a closing tag follows
    assertEquals(List.of("EQ =", "LT <", "IDENTIFIER T", "GT >", "LPAR (", "IDENTIFIER a", "RPAR )", "EQGT =>", "IDENTIFIER a"),
                 tokens(DialectOptionHolder.FLOW, "= <T>(a) => a"));
    assertEquals(List.of("EQ =", "XML_START_TAG_START <", "XML_TAG_NAME b", "XML_TAG_END >", "XML_DATA_CHARACTERS (a)",
                         "XML_END_TAG_START </", "XML_TAG_NAME b", "XML_TAG_END >"),
                 tokens(DialectOptionHolder.FLOW, "= <b>(a)</b>"));
    // type arguments after a tag name close before the tag's end
    assertEquals(List.of("EQ =", "XML_START_TAG_START <", "XML_TAG_NAME Foo", "LT <", "IDENTIFIER Map", "LT <", "string string",
                         "COMMA ,", "number number", "GT >", "GT >", "XML_NAME a", "XML_EQ =", "XML_LBRACE {", "NUMERIC_LITERAL 1",
                         "XML_RBRACE }", "XML_TAG_END >", "XML_END_TAG_START </", "XML_TAG_NAME Foo", "XML_TAG_END >"),
                 tokens(DialectOptionHolder.TSX, "= <Foo<Map<string, number>> a={1}></Foo>"));
  }
}
