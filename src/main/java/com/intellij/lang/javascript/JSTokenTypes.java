/*
 * Declares every token type as a shared constant and groups them into TokenSets that lexers,
 * parsers and JSLexerUtil test membership against. Most tokens are fresh JSElementType instances,
 * keywords are JSKeywordElementType, and EQ is a JSEqualElementType. White space, bad characters
 * and most XML tokens reuse the platform's own objects. Element types do not override equals, so
 * every check works by identity on these constants. The sets at the end are built only from fields
 * declared above them, since interface fields initialize in textual order.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.types.JSDocCommentElementType;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;

/**
 * The tokens of JavaScript and its dialects (TypeScript, Flow, ActionScript, JS 1.8, QML and the E4X/JSX XML parts),
 * as the dialect lexers give them and the parsers read them, with the token sets built from them.
 * Keyword tokens carry the keyword's text as debug name.
 */
public interface JSTokenTypes {
  /**
   * Plain tokens use their constant name as debug name, and JSElementType.toString adds a "JS:"
   * prefix, so IDENTIFIER prints as "JS:IDENTIFIER".
   */
  IElementType IDENTIFIER = new JSElementType("IDENTIFIER");
  IElementType PRIVATE_IDENTIFIER = new JSElementType("PRIVATE_IDENTIFIER");
  IElementType GWT_FIELD_OR_METHOD = new JSElementType("GWT_FIELD_OR_METHOD");
  /**
   * The one non-keyword token whose debug name is a symbol rather than its constant name; it
   * prints as "JS:*".
   */
  IElementType ANY_IDENTIFIER = new JSElementType("*");
  /**
   * WHITE_SPACE and BAD_CHARACTER are the platform's shared TokenType objects, not JSElementType
   * instances. An identity check against either name matches the same token, and their toString
   * carries no "JS:" prefix.
   */
  IElementType WHITE_SPACE = TokenType.WHITE_SPACE;
  IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;

  // literals
  IElementType NUMERIC_LITERAL = new JSElementType("NUMERIC_LITERAL");
  /**
   * Double-quoted and single-quoted string literals are separate token types; STRING_LITERALS
   * below groups the two.
   */
  IElementType STRING_LITERAL = new JSElementType("STRING_LITERAL");
  IElementType SINGLE_QUOTE_STRING_LITERAL = new JSElementType("SINGLE_QUOTE_STRING_LITERAL");
  /**
   * String and template parts are separate tokens and belong to none of the literal sets below.
   */
  IElementType STRING_LITERAL_PART = new JSElementType("STRING_LITERAL_PART");
  IElementType STRING_TEMPLATE_PART = new JSElementType("STRING_TEMPLATE_PART");
  IElementType REGEXP_LITERAL = new JSElementType("REGEXP_LITERAL");
  IElementType HEREDOC_BOUND = new JSElementType("HEREDOC_BOUND");
  IElementType HEREDOC_BODY = new JSElementType("HEREDOC_BODY");

  // comments
  IElementType END_OF_LINE_COMMENT = new JSElementType("END_OF_LINE_COMMENT");
  IElementType C_STYLE_COMMENT = new JSElementType("C_STYLE_COMMENT");
  /**
   * The only comment token with its own class. JSStubElementTypes.DOC_COMMENT is this very object
   * cast to a stub type. Because it is in COMMENTS, JSLexerUtil skips it like any other comment.
   */
  IElementType DOC_COMMENT = new JSDocCommentElementType();
  /**
   * XML-style comments are in COMMENTS, but XML_COMMENT, CDATA_START and CDATA_END are not, so
   * JSLexerUtil treats those three as significant tokens.
   */
  IElementType XML_STYLE_COMMENT = new JSElementType("XML_STYLE_COMMENT");
  IElementType CDATA_START = new JSElementType("CDATA_START");
  IElementType CDATA_END = new JSElementType("CDATA_END");
  /**
   * Counted in COMMENTS below, so the lexer helpers skip a conditional compilation block like a
   * comment.
   */
  IElementType CONDITIONAL_COMPILATION_BLOCK = new JSElementType("CONDITIONAL_COMPILATION_BLOCK");

  // keywords
  IElementType ABSTRACT_KEYWORD = new JSKeywordElementType("abstract");
  IElementType ACCESSOR_KEYWORD = new JSKeywordElementType("accessor");
  IElementType ALIAS_KEYWORD = new JSKeywordElementType("alias");
  IElementType ANY_KEYWORD = new JSKeywordElementType("any");
  IElementType ASSERTS_KEYWORD = new JSKeywordElementType("asserts");
  IElementType ASSERT_KEYWORD = new JSKeywordElementType("assert");
  IElementType ASYNC_KEYWORD = new JSKeywordElementType("async");
  IElementType AS_KEYWORD = new JSKeywordElementType("as");
  IElementType AWAITED_KEYWORD = new JSKeywordElementType("awaited");
  IElementType AWAIT_KEYWORD = new JSKeywordElementType("await");
  IElementType BIGINT_KEYWORD = new JSKeywordElementType("bigint");
  IElementType BOOLEAN_KEYWORD = new JSKeywordElementType("boolean");
  IElementType BOOL_KEYWORD = new JSKeywordElementType("bool");
  IElementType BREAK_KEYWORD = new JSKeywordElementType("break");
  IElementType CASE_KEYWORD = new JSKeywordElementType("case");
  IElementType CATCH_KEYWORD = new JSKeywordElementType("catch");
  IElementType CLASS_KEYWORD = new JSKeywordElementType("class");
  IElementType COMPONENT_KEYWORD = new JSKeywordElementType("component");
  IElementType CONST_KEYWORD = new JSKeywordElementType("const");
  IElementType CONTINUE_KEYWORD = new JSKeywordElementType("continue");
  IElementType DEBUGGER_KEYWORD = new JSKeywordElementType("debugger");
  IElementType DECLARE_KEYWORD = new JSKeywordElementType("declare");
  IElementType DECORATOR_KEYWORD = new JSKeywordElementType("decorator");
  IElementType DEFAULT_KEYWORD = new JSKeywordElementType("default");
  IElementType DELETE_KEYWORD = new JSKeywordElementType("delete");
  IElementType DOUBLE_KEYWORD = new JSKeywordElementType("double");
  IElementType DO_KEYWORD = new JSKeywordElementType("do");
  IElementType DYNAMIC_KEYWORD = new JSKeywordElementType("dynamic");
  IElementType EACH_KEYWORD = new JSKeywordElementType("each");
  IElementType ELSE_KEYWORD = new JSKeywordElementType("else");
  IElementType ENUM_KEYWORD = new JSKeywordElementType("enum");
  IElementType EXPORT_KEYWORD = new JSKeywordElementType("export");
  IElementType EXTENDS_KEYWORD = new JSKeywordElementType("extends");
  /**
   * TRUE, FALSE, NULL and UNDEFINED are keyword tokens, yet LITERALS below also counts them as
   * literals.
   */
  IElementType FALSE_KEYWORD = new JSKeywordElementType("false");
  IElementType FINALLY_KEYWORD = new JSKeywordElementType("finally");
  IElementType FINAL_KEYWORD = new JSKeywordElementType("final");
  IElementType FOR_KEYWORD = new JSKeywordElementType("for");
  IElementType FROM_KEYWORD = new JSKeywordElementType("from");
  IElementType FUNCTION_KEYWORD = new JSKeywordElementType("function");
  IElementType GET_KEYWORD = new JSKeywordElementType("get");
  IElementType GLOBAL_KEYWORD = new JSKeywordElementType("global");
  IElementType GOTO_KEYWORD = new JSKeywordElementType("goto");
  IElementType IF_KEYWORD = new JSKeywordElementType("if");
  IElementType IMPLEMENTS_KEYWORD = new JSKeywordElementType("implements");
  IElementType IMPORT_KEYWORD = new JSKeywordElementType("import");
  IElementType INCLUDE_KEYWORD = new JSKeywordElementType("include");
  IElementType INFER_KEYWORD = new JSKeywordElementType("infer");
  /**
   * INSTANCEOF and IN are keywords that RELATIONAL_OPERATIONS, and through it OPERATIONS, treat as
   * operators.
   */
  IElementType INSTANCEOF_KEYWORD = new JSKeywordElementType("instanceof");
  IElementType INTERFACE_KEYWORD = new JSKeywordElementType("interface");
  IElementType INTERNAL_KEYWORD = new JSKeywordElementType("internal");
  IElementType INTRINSIC_KEYWORD = new JSKeywordElementType("intrinsic");
  IElementType INT_KEYWORD = new JSKeywordElementType("int");
  IElementType IN_KEYWORD = new JSKeywordElementType("in");
  IElementType IS_KEYWORD = new JSKeywordElementType("is");
  IElementType KEYOF_KEYWORD = new JSKeywordElementType("keyof");
  IElementType LET_KEYWORD = new JSKeywordElementType("let");
  IElementType LIST_KEYWORD = new JSKeywordElementType("list");
  IElementType MIXED_KEYWORD = new JSKeywordElementType("mixed");
  IElementType MIXINS_KEYWORD = new JSKeywordElementType("mixins");
  IElementType MODULE_KEYWORD = new JSKeywordElementType("module");
  IElementType NAMESPACE_KEYWORD = new JSKeywordElementType("namespace");
  IElementType NATIVE_KEYWORD = new JSKeywordElementType("native");
  IElementType NEVER_KEYWORD = new JSKeywordElementType("never");
  IElementType NEW_KEYWORD = new JSKeywordElementType("new");
  IElementType NULL_KEYWORD = new JSKeywordElementType("null");
  IElementType NUMBER_KEYWORD = new JSKeywordElementType("number");
  IElementType OF_KEYWORD = new JSKeywordElementType("of");
  IElementType ON_KEYWORD = new JSKeywordElementType("on");
  IElementType OPAQUE_KEYWORD = new JSKeywordElementType("opaque");
  IElementType OUT_KEYWORD = new JSKeywordElementType("out");
  IElementType OVERRIDE_KEYWORD = new JSKeywordElementType("override");
  IElementType PACKAGE_KEYWORD = new JSKeywordElementType("package");
  IElementType PRAGMA_KEYWORD = new JSKeywordElementType("pragma");
  IElementType PRIVATE_KEYWORD = new JSKeywordElementType("private");
  IElementType PROPERTY_KEYWORD = new JSKeywordElementType("property");
  IElementType PROTECTED_KEYWORD = new JSKeywordElementType("protected");
  IElementType PROTO_KEYWORD = new JSKeywordElementType("proto");
  IElementType PUBLIC_KEYWORD = new JSKeywordElementType("public");
  IElementType READONLY_KEYWORD = new JSKeywordElementType("readonly");
  IElementType REAL_KEYWORD = new JSKeywordElementType("real");
  IElementType REQUIRED_KEYWORD = new JSKeywordElementType("required");
  IElementType REQUIRE_KEYWORD = new JSKeywordElementType("require");
  IElementType RETURN_KEYWORD = new JSKeywordElementType("return");
  IElementType SATISFIES_KEYWORD = new JSKeywordElementType("satisfies");
  IElementType SET_KEYWORD = new JSKeywordElementType("set");
  IElementType SIGNAL_KEYWORD = new JSKeywordElementType("signal");
  IElementType SINGLETON_KEYWORD = new JSKeywordElementType("singleton");
  IElementType STATIC_KEYWORD = new JSKeywordElementType("static");
  IElementType STRING_KEYWORD = new JSKeywordElementType("string");
  IElementType SUPER_KEYWORD = new JSKeywordElementType("super");
  IElementType SWITCH_KEYWORD = new JSKeywordElementType("switch");
  IElementType SYMBOL_KEYWORD = new JSKeywordElementType("symbol");
  IElementType THIS_KEYWORD = new JSKeywordElementType("this");
  IElementType THROW_KEYWORD = new JSKeywordElementType("throw");
  IElementType TRUE_KEYWORD = new JSKeywordElementType("true");
  IElementType TRY_KEYWORD = new JSKeywordElementType("try");
  IElementType TYPEOF_KEYWORD = new JSKeywordElementType("typeof");
  IElementType TYPE_KEYWORD = new JSKeywordElementType("type");
  IElementType UINT_KEYWORD = new JSKeywordElementType("uint");
  IElementType UNDEFINED_KEYWORD = new JSKeywordElementType("undefined");
  IElementType UNKNOWN_KEYWORD = new JSKeywordElementType("unknown");
  IElementType URL_KEYWORD = new JSKeywordElementType("url");
  IElementType USE_KEYWORD = new JSKeywordElementType("use");
  IElementType USING_KEYWORD = new JSKeywordElementType("using");
  IElementType VAR_KEYWORD = new JSKeywordElementType("var");
  IElementType VIRTUAL_KEYWORD = new JSKeywordElementType("virtual");
  IElementType VOID_KEYWORD = new JSKeywordElementType("void");
  IElementType WHILE_KEYWORD = new JSKeywordElementType("while");
  IElementType WITH_KEYWORD = new JSKeywordElementType("with");
  IElementType YIELD_KEYWORD = new JSKeywordElementType("yield");
  /**
   * The constant name differs from the text here: getKeyword returns "object".
   */
  IElementType OBJECT_TYPE_KEYWORD = new JSKeywordElementType("object");

  // punctuation and operators
  IElementType DOT = new JSElementType("DOT");
  IElementType DOT_DOT_DOT = new JSElementType("DOT_DOT_DOT");
  IElementType COMMA = new JSElementType("COMMA");
  IElementType SEMICOLON = new JSElementType("SEMICOLON");
  IElementType COLON = new JSElementType("COLON");
  IElementType COLON_COLON = new JSElementType("COLON_COLON");
  IElementType QUEST = new JSElementType("QUEST");
  /**
   * ELVIS, QUEST_QUEST and QUEST are three distinct tokens, and OPERATIONS lists all three.
   */
  IElementType ELVIS = new JSElementType("ELVIS");
  IElementType QUEST_QUEST = new JSElementType("QUEST_QUEST");
  IElementType LPAR = new JSElementType("LPAR");
  IElementType RPAR = new JSElementType("RPAR");
  IElementType LBRACE = new JSElementType("LBRACE");
  IElementType RBRACE = new JSElementType("RBRACE");
  IElementType LBRACKET = new JSElementType("LBRACKET");
  IElementType RBRACKET = new JSElementType("RBRACKET");
  /**
   * LBRACE_OR and OR_RBRACE are distinct from LBRACE and RBRACE. JSLexerUtil.advanceBlockStatement
   * compares only against LBRACE and RBRACE, so these tokens, like XML_RBRACE, neither open nor
   * close a block there.
   */
  IElementType LBRACE_OR = new JSElementType("LBRACE_OR");
  IElementType OR_RBRACE = new JSElementType("OR_RBRACE");
  IElementType LT = new JSElementType("LT");
  IElementType GT = new JSElementType("GT");
  IElementType LE = new JSElementType("LE");
  IElementType GE = new JSElementType("GE");
  /**
   * The only token created as JSEqualElementType, so an instanceof check singles out the plain "="
   * among all assignment operators.
   */
  IElementType EQ = new JSEqualElementType("EQ");
  IElementType EQEQ = new JSElementType("EQEQ");
  IElementType NE = new JSElementType("NE");
  IElementType EQEQEQ = new JSElementType("EQEQEQ");
  IElementType NEQEQ = new JSElementType("NEQEQ");
  /**
   * EQGT is in OPERATIONS, while MINUSGT appears only in ARROWS.
   */
  IElementType EQGT = new JSElementType("EQGT");
  IElementType MINUSGT = new JSElementType("MINUSGT");
  IElementType PLUS = new JSElementType("PLUS");
  IElementType MINUS = new JSElementType("MINUS");
  /**
   * MULTMULT is not in MULTIPLICATIVE_OPERATIONS; it enters OPERATIONS directly.
   */
  IElementType MULT = new JSElementType("MULT");
  IElementType MULTMULT = new JSElementType("MULTMULT");
  IElementType DIV = new JSElementType("DIV");
  IElementType PERC = new JSElementType("PERC");
  IElementType PLUSPLUS = new JSElementType("PLUSPLUS");
  IElementType MINUSMINUS = new JSElementType("MINUSMINUS");
  IElementType LTLT = new JSElementType("LTLT");
  IElementType GTGT = new JSElementType("GTGT");
  IElementType GTGTGT = new JSElementType("GTGTGT");
  IElementType AND = new JSElementType("AND");
  IElementType OR = new JSElementType("OR");
  IElementType XOR = new JSElementType("XOR");
  IElementType EXCL = new JSElementType("EXCL");
  IElementType TILDE = new JSElementType("TILDE");
  IElementType ANDAND = new JSElementType("ANDAND");
  IElementType OROR = new JSElementType("OROR");
  IElementType PLUSEQ = new JSElementType("PLUSEQ");
  IElementType MINUSEQ = new JSElementType("MINUSEQ");
  IElementType MULTEQ = new JSElementType("MULTEQ");
  IElementType MULTMULTEQ = new JSElementType("MULTMULTEQ");
  IElementType DIVEQ = new JSElementType("DIVEQ");
  IElementType PERCEQ = new JSElementType("PERCEQ");
  IElementType LTLTEQ = new JSElementType("LTLTEQ");
  IElementType GTGTEQ = new JSElementType("GTGTEQ");
  IElementType GTGTGTEQ = new JSElementType("GTGTGTEQ");
  IElementType ANDEQ = new JSElementType("ANDEQ");
  IElementType OREQ = new JSElementType("OREQ");
  IElementType XOREQ = new JSElementType("XOREQ");
  IElementType ANDANDEQ = new JSElementType("ANDANDEQ");
  IElementType OROREQ = new JSElementType("OROREQ");
  IElementType QUEST_QUEST_EQ = new JSElementType("QUEST_QUEST_EQ");
  /**
   * AT, SHARP, BACKQUOTE, DOLLAR and GENERIC_SIGNATURE_START belong to none of the sets below.
   */
  IElementType AT = new JSElementType("AT");
  IElementType SHARP = new JSElementType("SHARP");
  IElementType BACKQUOTE = new JSElementType("BACKQUOTE");
  IElementType DOLLAR = new JSElementType("DOLLAR");
  IElementType GENERIC_SIGNATURE_START = new JSElementType("GENERIC_SIGNATURE_START");

  // XML literals (E4X and JSX): the host's XML tokens where it has them, as the XML-aware code reads them
  IElementType XML_START_TAG_START = XmlTokenType.XML_START_TAG_START;
  IElementType XML_END_TAG_START = XmlTokenType.XML_END_TAG_START;
  IElementType XML_TAG_END = XmlTokenType.XML_TAG_END;
  IElementType XML_EMPTY_TAG_END = XmlTokenType.XML_EMPTY_ELEMENT_END;
  /**
   * XML_END_TAG_END has no platform alias here, so it is a JavaScript-owned token distinct from
   * any XmlTokenType.
   */
  IElementType XML_END_TAG_END = new JSElementType("XML_END_TAG_END");
  IElementType XML_TAG_NAME = XmlTokenType.XML_TAG_NAME;
  IElementType XML_NAME = XmlTokenType.XML_NAME;
  IElementType XML_ATTR_EQUAL = XmlTokenType.XML_EQ;
  IElementType XML_ATTR_VALUE = XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN;
  IElementType XML_ATTR_VALUE_START = XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER;
  IElementType XML_ATTR_VALUE_END = XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER;
  IElementType XML_TAG_CONTENT = XmlTokenType.XML_DATA_CHARACTERS;
  /**
   * XML tag white space is the platform's XML white space token, not WHITE_SPACE, so it is not in
   * PARSER_WHITE_SPACE_TOKENS.
   */
  IElementType XML_TAG_WHITE_SPACE = XmlTokenType.XML_WHITE_SPACE;
  /**
   * Entity references, the braces around embedded script, the script text, processing instructions
   * and XML comments are JavaScript-owned tokens.
   */
  IElementType XML_ENTITY_REF = new JSElementType("XML_ENTITY_REF");
  IElementType XML_LBRACE = new JSElementType("XML_LBRACE");
  IElementType XML_RBRACE = new JSElementType("XML_RBRACE");
  IElementType XML_JS_TEXT = new JSElementType("XML_JS_TEXT");
  IElementType XML_PI = new JSElementType("XML_PI");
  IElementType XML_COMMENT = new JSElementType("XML_COMMENT");

  /**
   * Holds the end-of-line, C-style, doc, XML-style and conditional compilation tokens. CDATA
   * markers and XML_COMMENT are left out.
   */
  TokenSet COMMENTS = TokenSet.create(END_OF_LINE_COMMENT, C_STYLE_COMMENT, DOC_COMMENT, XML_STYLE_COMMENT, CONDITIONAL_COMPILATION_BLOCK);
  /**
   * Holds only WHITE_SPACE, so XML_TAG_WHITE_SPACE does not count as parser white space.
   */
  TokenSet PARSER_WHITE_SPACE_TOKENS = TokenSet.create(WHITE_SPACE);
  /**
   * The set that both JSLexerUtil methods skip. Adding a token here makes those methods skip it
   * too, and advanceBlockStatement then ignores it before the opening brace.
   */
  TokenSet COMMENTS_AND_WHITESPACES = TokenSet.orSet(COMMENTS, PARSER_WHITE_SPACE_TOKENS);
  TokenSet STRING_LITERALS = TokenSet.create(STRING_LITERAL, SINGLE_QUOTE_STRING_LITERAL);
  /**
   * Literal tokens plus the true, false, null and undefined keywords; string and template parts
   * are not included.
   */
  TokenSet LITERALS = TokenSet.create(NUMERIC_LITERAL, STRING_LITERAL, SINGLE_QUOTE_STRING_LITERAL, REGEXP_LITERAL, TRUE_KEYWORD, FALSE_KEYWORD, NULL_KEYWORD, UNDEFINED_KEYWORD);
  /**
   * A one-member set, for calls that take a TokenSet rather than a single type.
   */
  TokenSet XML_JS_TEXT_SET = TokenSet.create(XML_JS_TEXT);

  /**
   * Every access modifier is also in MODIFIERS, so a token passing this check passes that one as
   * well.
   */
  TokenSet ACCESS_MODIFIERS = TokenSet.create(PUBLIC_KEYWORD, PRIVATE_KEYWORD, PROTECTED_KEYWORD, INTERNAL_KEYWORD);
  /**
   * Besides visibility, this set includes export, async, declare, readonly, accessor and the other
   * declaration keywords, but not var, let, const or using.
   */
  TokenSet MODIFIERS = TokenSet.create(EXPORT_KEYWORD, PUBLIC_KEYWORD, PRIVATE_KEYWORD, PROTECTED_KEYWORD, INTERNAL_KEYWORD, STATIC_KEYWORD,
                                       FINAL_KEYWORD, DYNAMIC_KEYWORD, NATIVE_KEYWORD, OVERRIDE_KEYWORD, VIRTUAL_KEYWORD,
                                       ABSTRACT_KEYWORD, DECLARE_KEYWORD, READONLY_KEYWORD, ASYNC_KEYWORD, ACCESSOR_KEYWORD);
  TokenSet VAR_MODIFIERS_WITHOUT_USING = TokenSet.create(VAR_KEYWORD, LET_KEYWORD, CONST_KEYWORD);
  /**
   * VAR_MODIFIERS adds USING_KEYWORD to var, let and const.
   */
  TokenSet VAR_MODIFIERS = TokenSet.orSet(VAR_MODIFIERS_WITHOUT_USING, TokenSet.create(USING_KEYWORD));
  TokenSet GET_SET = TokenSet.create(GET_KEYWORD, SET_KEYWORD);
  /**
   * Both arrow spellings, "=>" and "->", are accepted by one contains check.
   */
  TokenSet ARROWS = TokenSet.create(EQGT, MINUSGT);
  /**
   * Covers the plain, XML and OR_RBRACE closing braces in one check, unlike the single RBRACE test
   * in JSLexerUtil.
   */
  TokenSet RBRACES = TokenSet.create(RBRACE, XML_RBRACE, OR_RBRACE);

  TokenSet EQUALITY_OPERATIONS = TokenSet.create(EQEQ, NE, EQEQEQ, NEQEQ);
  /**
   * Mixes the comparison symbols with the instanceof and in keyword tokens.
   */
  TokenSet RELATIONAL_OPERATIONS = TokenSet.create(LT, GT, LE, GE, INSTANCEOF_KEYWORD, IN_KEYWORD);
  TokenSet SHIFT_OPERATIONS = TokenSet.create(LTLT, GTGT, GTGTGT);
  TokenSet ADDITIVE_OPERATIONS = TokenSet.create(PLUS, MINUS);
  TokenSet MULTIPLICATIVE_OPERATIONS = TokenSet.create(MULT, DIV, PERC);
  /**
   * PLUS and MINUS are in both this set and ADDITIVE_OPERATIONS, so membership alone does not tell
   * whether an operator is unary or binary. DELETE, VOID, TYPEOF and AWAIT appear here but in no
   * other operator set.
   */
  TokenSet UNARY_OPERATIONS = TokenSet.create(PLUS, MINUS, PLUSPLUS, MINUSMINUS, TILDE, EXCL, DELETE_KEYWORD, VOID_KEYWORD, TYPEOF_KEYWORD, AWAIT_KEYWORD);
  /**
   * Sixteen tokens: plain EQ and fifteen compound assignments, including the logical ones (&&=,
   * ||=, ??=) and MULTMULTEQ.
   */
  TokenSet ASSIGNMENT_OPERATIONS = TokenSet.create(EQ, PLUSEQ, MINUSEQ, MULTEQ, MULTMULTEQ, DIVEQ, PERCEQ, LTLTEQ, GTGTEQ, GTGTGTEQ,
                                                   ANDEQ, OREQ, XOREQ, ANDANDEQ, OROREQ, QUEST_QUEST_EQ);
  /**
   * The union of the listed punctuation with every binary operator set above. UNARY_OPERATIONS is
   * not joined in, so the delete, void, typeof and await keywords are not in OPERATIONS, while
   * instanceof and in are.
   */
  TokenSet OPERATIONS = TokenSet.orSet(TokenSet.create(DOT, DOT_DOT_DOT, COMMA, COLON, COLON_COLON, QUEST, ELVIS, QUEST_QUEST, EQGT,
                                                      MULTMULT, PLUSPLUS, MINUSMINUS, AND, OR, XOR, EXCL, TILDE, ANDAND, OROR),
                                      EQUALITY_OPERATIONS, RELATIONAL_OPERATIONS, SHIFT_OPERATIONS, ADDITIVE_OPERATIONS,
                                      MULTIPLICATIVE_OPERATIONS, ASSIGNMENT_OPERATIONS);
}
