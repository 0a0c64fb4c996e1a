/*
 * Parses the members of ES6 class bodies and the for await loop header on top of the base
 * statement parser. parseClassMember chooses between an empty member, a static block, a method and
 * a field statement. It reads the tokens after decorators and modifiers through isMethodStart,
 * which looks ahead and in one case parses and rolls back. isMemberNameStart decides both whether
 * a modifier keyword is really a modifier and which tokens can begin a name.
 */
package com.intellij.lang.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.parsing.FunctionParser;
import com.intellij.lang.javascript.parsing.StatementParser;
import com.intellij.psi.tree.IElementType;

/**
 * Statement parser of ECMAScript 6: adds the members of class bodies (methods, accessors, fields, static blocks).
 */
public class ES6StatementParser<T extends ES6Parser> extends StatementParser<T> {
  public ES6StatementParser(T parser) {
    super(parser);
  }

  /**
   * One member of a class body: ";", a static block, a method (with its modifiers and decorators) or a field
   * statement.
   */
  @Override
  public void parseClassMember() {
    IElementType type = builder.getTokenType();
    // A lone ";" is consumed and builds no node.
    if (type == JSTokenTypes.SEMICOLON) {
      builder.advanceLexer();
      return;
    }
    // The lookahead keeps static { as a static block, while static followed by a name stays a
    // modifier.
    if (type == JSTokenTypes.STATIC_KEYWORD && builder.lookAhead(1) == JSTokenTypes.LBRACE) {
      PsiBuilder.Marker staticBlock = builder.mark();
      builder.advanceLexer();
      parseBlock();
      staticBlock.done(ES6StubElementTypes.STATIC_BLOCK);
      return;
    }

    FunctionParser<?> functionParser = myJavaScriptParser.getFunctionParser();
    // The member marker stays open: parseFunctionNoMarker completes it for a method, the field
    // path closes it as FIELD_STATEMENT, and an error drops it.
    PsiBuilder.Marker member = builder.mark();
    PsiBuilder.Marker attributes = builder.mark();
    functionParser.tryParseES7Decorators();
    // A keyword counts as a modifier only if a name follows it, so in static() the word static is
    // the method's name; static *gen() still works because "*" is a name start.
    while (JSTokenTypes.MODIFIERS.contains(builder.getTokenType()) && isMemberNameStart(builder.lookAhead(1))) {
      builder.advanceLexer();
    }
    // The attribute list node is built even when no decorator or modifier was found.
    attributes.done(functionParser.getAttributeListElementType());

    if (isMethodStart()) {
      functionParser.parseFunctionNoMarker(FunctionParser.Context.METHOD, member);
      return;
    }
    if (!isMemberNameStart(builder.getTokenType())) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier"));
      // Skipping the bad token makes sure parsing moves past it.
      builder.advanceLexer();
      member.drop();
      return;
    }

    PsiBuilder.Marker field = builder.mark();
    myJavaScriptParser.getExpressionParser().parsePropertyName();
    myJavaScriptParser.getTypeParser().tryParseType();
    // Covers an initializer after the optional type, e.g. x: number = 1.
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      parseVariableInitializer(true);
    }
    field.done(ES6StubElementTypes.FIELD);
    // The semicolon is checked after FIELD is closed, so it belongs to the field statement, not
    // the field.
    forceCheckForSemicolon();
    member.done(ES6StubElementTypes.FIELD_STATEMENT);
  }

  /**
   * Also "for await (... of ...)", the loop over an async iterable.
   */
  @Override
  public boolean parseForLoopHeader() {
    // In for await, the for and await tokens are skipped before the header condition is parsed.
    if (builder.lookAhead(1) == JSTokenTypes.AWAIT_KEYWORD) {
      builder.advanceLexer();
      builder.advanceLexer();
      return parseForLoopHeaderCondition();
    }
    return super.parseForLoopHeader();
  }

  /**
   * Names are identifiers and keywords usable as property names, string literals, "[" of a
   * computed name, and "*" of a generator.
   */
  private static boolean isMemberNameStart(IElementType type) {
    return JSKeywordSets.PROPERTY_NAMES.contains(type) || JSTokenTypes.STRING_LITERALS.contains(type) || type == JSTokenTypes.LBRACKET ||
           type == JSTokenTypes.MULT;
  }

  /**
   * "*name(", "name(", and "get"/"set"/"async" followed by a name.
   */
  private boolean isMethodStart() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.MULT) return true;
    IElementType next = builder.lookAhead(1);
    // get, set and async followed by a name mark a method, e.g. get x(); get() has "(" next and is
    // handled below as a method named get.
    if ((type == JSTokenTypes.GET_KEYWORD || type == JSTokenTypes.SET_KEYWORD || type == JSTokenTypes.ASYNC_KEYWORD) &&
        isMemberNameStart(next)) {
      return true;
    }
    if (type == JSTokenTypes.LBRACKET) {
      // A computed name is parsed and then rolled back, because only the token after "]" shows
      // whether this is a method.
      PsiBuilder.Marker start = builder.mark();
      myJavaScriptParser.getExpressionParser().parsePropertyName();
      boolean result = builder.getTokenType() == JSTokenTypes.LPAR || builder.getTokenType() == JSTokenTypes.LT;
      start.rollbackTo();
      return result;
    }
    // Otherwise foo( or foo<T>( is a method, and any other name starts a field.
    return isMemberNameStart(type) && (next == JSTokenTypes.LPAR || next == JSTokenTypes.LT);
  }
}
