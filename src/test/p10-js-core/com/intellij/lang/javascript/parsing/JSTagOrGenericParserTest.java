/*
 * Runs JSTagOrGenericParser.parse_root_ on a State built over a lexer that sits just after the
 * '<'. On success the test reads the element type the state last recorded. Most tests feed
 * CharTokenLexer strings; parseTsx instead runs the real TSX lexer on source text. The Flow
 * parameter-list lookahead and the State's marker rollback are each checked on their own.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.javascript.CharTokenLexer;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSTokenTypes;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * After '<', decide between generic arguments and a JSX tag. Tokens are one character each (see CharTokenLexer):
 * i identifier, e extends, c const, s string part, E closing tag start, a arrow, # comment.
 */
class JSTagOrGenericParserTest {
  private static JSTagOrGenericUtil.State state(String tokens) {
    return new JSTagOrGenericUtil.State(new CharTokenLexer(tokens));
  }

  /**
   * Returns the decided element type, or null when the root rule fails.
   */
  private static JSTagOrGenericUtil.ElementType parse(String tokens) {
    JSTagOrGenericUtil.State s = state(tokens);
    if (!JSTagOrGenericParser.parse_root_(null, s, 0)) {
      // a failed decision leaves the tokens where they were
      assertEquals(0, JSTagOrGenericUtil.current_position_(s));
      return null;
    }
    return s.getLastElementType();
  }

  @Test
  void genericArrowFunctionIsGenerics() {
    // i>(i: is <T>(x: — a type parameter followed by a parameter with a type annotation, which no
    // tag can begin with.
    assertEquals(JSTagOrGenericUtil.ElementType.GENERICS, parse("i>(i:"));
  }

  @Test
  void genericFormsAreRecognised() {
    assertEquals(JSTagOrGenericUtil.ElementType.GENERICS, parse("iei>"));
    assertEquals(JSTagOrGenericUtil.ElementType.GENERICS, parse("ci,i>"));
    // i>()ai is <T>() => x, an arrow function with an empty parameter list.
    assertEquals(JSTagOrGenericUtil.ElementType.GENERICS, parse("i>()ai"));
    // The comment token between the name and '>' is skipped, and (i?, reads as an optional
    // parameter followed by more.
    assertEquals(JSTagOrGenericUtil.ElementType.GENERICS, parse("i#>(i?,"));
  }

  @Test
  void attributeAssignmentIsTagOrGenerics() {
    // i= is <T = ..., which fits both a default type argument and a JSX attribute, so the decision
    // stays open.
    assertEquals(JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS, parse("i="));
  }

  @Test
  void tagsAreRejected() {
    // i>i is <div>text: a name right after '>' is tag content.
    assertNull(parse("i>i"));
    // ie= assigns to an attribute named extends instead of starting an extends clause.
    assertNull(parse("ie="));
    // <T>()</T> and <T>()</T> split by the lexer into '<' '/'
    assertNull(parse("i>()Ei>"));
    assertNull(parse("i>()</i>"));
    assertNull(parse(">"));
  }

  @Test
  void tsxTextAfterLessThan() {
    // The TSX lexer produces a real comment between T and extends, and the decision skips it just
    // as it skips the # token.
    assertEquals(JSTagOrGenericUtil.ElementType.GENERICS, parseTsx("T /* c */ extends U>(x: T) => x"));
    // A trailing comma after a single type parameter marks generics.
    assertEquals(JSTagOrGenericUtil.ElementType.GENERICS, parseTsx("T,>(x: T) => x"));
    assertEquals(JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS, parseTsx("T = string>"));
    assertNull(parseTsx("div>hello</div>"));
  }

  private static JSTagOrGenericUtil.ElementType parseTsx(String text) {
    var lexer = DialectOptionHolder.TSX.createLexer(false, false);
    // Positions the TSX lexer at offset 0 over the whole text in initial state 0, so the first
    // token is the one that follows '<'.
    lexer.reset(text, 0, text.length(), 0);
    JSTagOrGenericUtil.State s = new JSTagOrGenericUtil.State(lexer);
    return JSTagOrGenericParser.parse_root_(null, s, 0) ? s.getLastElementType() : null;
  }

  @Test
  void recursionLimitFailsTheRule() {
    // Starting at level 1000 instead of 0 makes the rule fail on input that succeeds as generics
    // at level 0.
    assertFalse(JSTagOrGenericParser.parse_root_(null, state("i>(i:"), 1000));
  }

  @Test
  void flowParameterListLookahead() {
    // A destructured parameter, ')' and then an arrow are accepted as a parameter list.
    assertTrue(JSTagOrGenericsFlowHelper.parseFlowParameterList(state("{i})ai")));
    // The same tokens followed by '+' instead of an arrow are rejected.
    assertFalse(JSTagOrGenericsFlowHelper.parseFlowParameterList(state("{i})+")));
    assertTrue(JSTagOrGenericsFlowHelper.parseFlowParameterList(state("[i]")));
    assertTrue(JSTagOrGenericsFlowHelper.parseFlowParameterList(state("i#:")));
    assertTrue(JSTagOrGenericsFlowHelper.parseFlowParameterList(state("i+i)")));
    // a closing tag inside: no parameter list
    assertFalse(JSTagOrGenericsFlowHelper.parseFlowParameterList(state("i+i</")));
    // '<' then a name and '>' or ',' reads as another type parameter list
    assertFalse(JSTagOrGenericsFlowHelper.parseFlowParameterList(state("i+<i>")));
    // '<' followed by a name and then '(' does not form another type parameter list, so the
    // lookahead accepts.
    assertTrue(JSTagOrGenericsFlowHelper.parseFlowParameterList(state("i+<i(")));
  }

  @Test
  void stateRollsBackToAMarker() {
    JSTagOrGenericUtil.State s = state("i=i");
    JSTagOrGenericUtil.Marker marker = s.mark(null);
    s.advanceLexer();
    assertSame(JSTokenTypes.EQ, s.getCurrentToken());
    // Rolling back returns to the position where mark was taken, undoing the advanceLexer step.
    marker.rollbackTo();
    assertSame(JSTokenTypes.IDENTIFIER, s.getCurrentToken());
  }
}
