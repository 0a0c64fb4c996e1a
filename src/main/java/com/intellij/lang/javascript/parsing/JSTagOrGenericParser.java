/*
 * Decides, from the tokens after a '<', whether they open a generic parameter list or a form
 * marked as tag-or-generics, and records the answer in the shared State instead of building a
 * tree. after_lt tries generics first and falls back to tag_or_generics. Each rule opens a Marker
 * on entry; on exit it either completes the Marker or rolls the token offset back, so a failed
 * alternative leaves the position where it began. Every rule passes a depth one higher to its
 * sub-rules, and recursion_guard_ fails a rule once that depth passes the limit.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.psi.tree.IElementType;

import static com.intellij.lang.javascript.parsing.JSTagOrGenericUtil.*;

@SuppressWarnings({"UnusedAssignment", "SimplifiableIfStatement", "UnnecessaryLocalVariable", "DuplicatedCode"})
public class JSTagOrGenericParser {
  // root_
  protected boolean parse_root_(IElementType b, JSTagOrGenericUtil.State s) {
    return parse_root_(b, s, 0);
  }

  /* ********************************************************** */
  // after_lt
  public static boolean parse_root_(IElementType b, JSTagOrGenericUtil.State s, int l) {
    // b is not used, and parsing always begins at after_lt.
    return after_lt(s, l + 1);
  }

  /* ********************************************************** */
  // generics | tag_or_generics
  static boolean after_lt(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "after_lt")) return false;
    // Both alternatives need 'const' or an identifier-name token first, so any other token fails
    // before a marker is opened.
    if (!nextTokenIs(s, "", JSTokenTypes.CONST_KEYWORD, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    boolean r;
    // If generics fails it has already restored the offset, so tag_or_generics reads from the same
    // token. For 'T = x', generics fails at '=' and tag_or_generics then matches 'T' '='.
    r = generics(s, l + 1);
    if (!r) r = tag_or_generics(s, l + 1);
    return r;
  }

  /* ********************************************************** */
  // 'const'? identifier ('>' '(' parameter_list | 'extends' !'=' | ',')
  public static boolean generics(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "generics")) return false;
    if (!nextTokenIs(s, "<generics>", JSTokenTypes.CONST_KEYWORD, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    // The marker carries GENERICS, and exit_section_ is given a null type, so Marker.done falls
    // back to GENERICS and records it only when the whole rule matched.
    JSTagOrGenericUtil.Marker m = enter_section_(s, l, 0, JSTagOrGenericUtil.ElementType.GENERICS, "<generics>");
    boolean r;
    r = generics_0(s, l + 1);
    // generics_0 always returns true, so a missing 'const' does not stop the chain before this
    // name.
    r = r && consumeToken(s, JSKeywordSets.IDENTIFIER_NAMES);
    r = r && generics_2(s, l + 1);
    exit_section_(s, l, m, r, false, null);
    return r;
  }

  // 'const'?
  private static boolean generics_0(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "generics_0")) return false;
    consumeToken(s, JSTokenTypes.CONST_KEYWORD);
    return true;
  }

  // '>' '(' parameter_list | 'extends' !'=' | ','
  private static boolean generics_2(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "generics_2")) return false;
    JSTagOrGenericUtil.Marker m = enter_section_(s);
    boolean r;
    r = generics_2_0(s, l + 1);
    // The alternatives are tried in order: '>' '(' with a parameter list, then 'extends', then a
    // bare ','. The first match wins.
    if (!r) r = generics_2_1(s, l + 1);
    if (!r) r = consumeToken(s, JSTokenTypes.COMMA);
    exit_section_(s, m, null, r);
    return r;
  }

  // '>' '(' parameter_list
  private static boolean generics_2_0(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "generics_2_0")) return false;
    JSTagOrGenericUtil.Marker m = enter_section_(s);
    boolean r;
    // consumeTokens can take '>' and then fail on '(' with '>' still consumed; the rollback in
    // exit_section_ undoes that.
    r = consumeTokens(s, 0, JSTokenTypes.GT, JSTokenTypes.LPAR);
    r = r && generics_2_0_2(s, l + 1);
    exit_section_(s, m, null, r);
    return r;
  }

  // parameter_list
  private static boolean generics_2_0_2(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "generics_2_0_2")) return false;
    JSTagOrGenericUtil.Marker m = enter_section_(s);
    boolean r;
    r = parameter_list(s, l + 1);
    exit_section_(s, m, null, r);
    return r;
  }

  // 'extends' !'='
  private static boolean generics_2_1(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "generics_2_1")) return false;
    JSTagOrGenericUtil.Marker m = enter_section_(s);
    boolean r;
    r = consumeToken(s, JSTokenTypes.EXTENDS_KEYWORD);
    r = r && generics_2_1_1(s, l + 1);
    exit_section_(s, m, null, r);
    return r;
  }

  // !'='
  private static boolean generics_2_1_1(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "generics_2_1_1")) return false;
    // This is a negative lookahead. If the next token is '=', it is consumed, r becomes false and
    // the section rolls it back; otherwise nothing is consumed and r is true. So 'extends =' is
    // rejected without moving the offset.
    JSTagOrGenericUtil.Marker m = enter_section_(s, l, 16);
    boolean r;
    r = !consumeToken(s, JSTokenTypes.EQ);
    exit_section_(s, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // identifier '?'? (':' | ',') | (identifier '?'?)? ')' !<<parseContentAndClosingTag>>
  static boolean parameter_list(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "parameter_list")) return false;
    // The name token here must be the single IDENTIFIER type, not the IDENTIFIER_NAMES set used
    // for the type name.
    if (!nextTokenIs(s, "", JSTokenTypes.IDENTIFIER, JSTokenTypes.RPAR)) return false;
    JSTagOrGenericUtil.Marker m = enter_section_(s);
    boolean r;
    // For '(a: string' the first alternative matches at ':'. For '(a)' it fails at ')' and rolls
    // back, and the second alternative re-reads 'a' and ')'.
    r = parameter_list_0(s, l + 1);
    if (!r) r = parameter_list_1(s, l + 1);
    exit_section_(s, m, null, r);
    return r;
  }

  // identifier '?'? (':' | ',')
  private static boolean parameter_list_0(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "parameter_list_0")) return false;
    JSTagOrGenericUtil.Marker m = enter_section_(s);
    boolean r;
    r = consumeToken(s, JSTokenTypes.IDENTIFIER);
    r = r && parameter_list_0_1(s, l + 1);
    r = r && parameter_list_0_2(s, l + 1);
    exit_section_(s, m, null, r);
    return r;
  }

  // '?'?
  private static boolean parameter_list_0_1(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "parameter_list_0_1")) return false;
    consumeToken(s, JSTokenTypes.QUEST);
    return true;
  }

  // ':' | ','
  private static boolean parameter_list_0_2(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "parameter_list_0_2")) return false;
    boolean r;
    r = consumeToken(s, JSTokenTypes.COLON);
    if (!r) r = consumeToken(s, JSTokenTypes.COMMA);
    return r;
  }

  // (identifier '?'?)? ')' !<<parseContentAndClosingTag>>
  private static boolean parameter_list_1(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "parameter_list_1")) return false;
    JSTagOrGenericUtil.Marker m = enter_section_(s);
    boolean r;
    r = parameter_list_1_0(s, l + 1);
    r = r && consumeToken(s, JSTokenTypes.RPAR);
    // The ')' alone is not enough. For '(text)</div>' the closing-tag scan succeeds, this step
    // fails, and generics as a whole rolls back.
    r = r && parameter_list_1_2(s, l + 1);
    exit_section_(s, m, null, r);
    return r;
  }

  // (identifier '?'?)?
  private static boolean parameter_list_1_0(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "parameter_list_1_0")) return false;
    parameter_list_1_0_0(s, l + 1);
    return true;
  }

  // identifier '?'?
  private static boolean parameter_list_1_0_0(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "parameter_list_1_0_0")) return false;
    JSTagOrGenericUtil.Marker m = enter_section_(s);
    boolean r;
    r = consumeToken(s, JSTokenTypes.IDENTIFIER);
    r = r && parameter_list_1_0_0_1(s, l + 1);
    exit_section_(s, m, null, r);
    return r;
  }

  // '?'?
  private static boolean parameter_list_1_0_0_1(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "parameter_list_1_0_0_1")) return false;
    consumeToken(s, JSTokenTypes.QUEST);
    return true;
  }

  // !<<parseContentAndClosingTag>>
  private static boolean parameter_list_1_2(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "parameter_list_1_2")) return false;
    // This step runs the bounded closing-tag scan and inverts the result. When a closing tag is
    // found, the section rolls back. When none is found, the marker is completed instead, so the
    // offset stays CLOSING_TAG_LOOKAHEAD tokens past the ')'.
    JSTagOrGenericUtil.Marker m = enter_section_(s, l, 16);
    boolean r;
    r = !parseContentAndClosingTag(s, l + 1);
    exit_section_(s, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // identifier '='
  public static boolean tag_or_generics(JSTagOrGenericUtil.State s, int l) {
    if (!recursion_guard_(s, l, "tag_or_generics")) return false;
    // A name not followed by '=' may be left consumed by consumeTokens; the rollback undoes that.
    // On success the exit type TAG_OR_GENERICS becomes the State's last element type.
    if (!nextTokenIs(s, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    JSTagOrGenericUtil.Marker m = enter_section_(s);
    boolean r;
    r = consumeTokens(s, 0, JSKeywordSets.IDENTIFIER_NAMES, JSTokenTypes.EQ);
    exit_section_(s, m, JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS, r);
    return r;
  }

}
