/*
 * Turns a token stream into an Expression Language syntax tree through the PsiBuilder marker API.
 * A request for a node type enters at parseLight, which picks the matching rule or falls back to
 * root, where an optional '${' or '#{' holder wraps one expression. ELExpression reads a primary
 * operand, then ELExpression_0 loops over operator tails and wraps the node built so far as the
 * left operand, using the priority argument g to decide which operators may still bind. Rules nest
 * by passing the depth l down, and they share one builder whose sections roll back on failure
 * unless a pin keeps them.
 */
package com.intellij.psi.impl.source.jsp.el;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import static com.intellij.lang.parser.GeneratedParserUtilBase.*;
import static com.intellij.psi.jsp.el.ELElementTypes.*;
import static com.intellij.psi.jsp.el.ELTokenType.*;

/**
 * Serves both parser interfaces: parse returns the finished tree, while parseLight only records
 * markers into the builder it is given.
 */
public class ELParser implements PsiParser, LightPsiParser {

  @Override
  public ASTNode parse(IElementType t, PsiBuilder b) {
    // All marker work happens in parseLight; the tree is read back only after the root section has
    // been closed there.
    parseLight(t, b);
    return b.getTreeBuilt();
  }

  public void parseLight(IElementType t, PsiBuilder b) {
    boolean r;
    // Wraps the builder so the helper calls below can track error variants and node families; the
    // wrapped builder must be used from here on, not the one passed in.
    b = adapt_builder_(t, b, this, EXTENDS_SETS_);
    // Opens the root section at depth 0; every rule below runs inside it, so the root node always
    // encloses whatever they build.
    Marker m = enter_section_(b, 0, _COLLAPSE_, null);
    // Each node type that can be reparsed alone has its own entry rule; for example EL_EXPRESSION
    // starts ELExpression at priority -1, which admits every operator tail.
    if (t == EL_DATA_LIST) {
      r = ELDataList(b, 0);
    }
    else if (t == EL_EXPRESSION) {
      r = ELExpression(b, 0, -1);
    }
    else if (t == EL_LAMBDA_PARAMETERS) {
      r = ELLambdaParameters(b, 0);
    }
    else if (t == EL_MAP_ENTRY) {
      r = ELMapEntry(b, 0);
    }
    else if (t == EL_MAP_ENTRY_LIST) {
      r = ELMapEntryList(b, 0);
    }
    else if (t == EL_PARAMETER_LIST) {
      r = ELParameterList(b, 0);
    }
    else {
      // Any other type, including the file-level one, goes through root.
      r = parse_root_(t, b, 0);
    }
    // Closes the root with type t even when the rule failed; the TRUE_CONDITION argument lets the
    // section take in tokens left over after the chosen rule, so no token ends up outside the root
    // node.
    exit_section_(b, 0, m, t, r, true, TRUE_CONDITION);
  }

  protected boolean parse_root_(IElementType t, PsiBuilder b, int l) {
    // Root starts one level deeper because parseLight already used level 0.
    return root(b, l + 1);
  }

  /**
   * Registers the expression node types as one family for the adapted builder, which uses it when
   * deciding whether a section marked _COLLAPSE_, such as the root one in parseLight, gives way to
   * a single child of a related type.
   */
  public static final TokenSet[] EXTENDS_SETS_ = new TokenSet[]{
    create_token_set_(EL_ASSIGNMENT_EXPRESSION, EL_BINARY_ADDITION_EXPRESSION, EL_BINARY_AND_EXPRESSION, EL_BINARY_EQUALITY_EXPRESSION,
                      EL_BINARY_MULTIPLY_EXPRESSION, EL_BINARY_OR_EXPRESSION, EL_BINARY_RELATIONAL_EXPRESSION,
                      EL_CONDITIONAL_EXPRESSION, EL_EXPRESSION, EL_FUNCTION_CALL_EXPRESSION,
                      EL_LAMBDA_EXPRESSION, EL_LIST_CONSTRUCTION_EXPRESSION, EL_LITERAL_EXPRESSION,
                      EL_MAP_CONSTRUCTION_EXPRESSION, EL_METHOD_CALL_EXPRESSION, EL_PARENTHESIZED_EXPRESSION,
                      EL_SELECT_EXPRESSION, EL_SEMICOLON_EXPRESSION, EL_SET_CONSTRUCTION_EXPRESSION,
                      EL_SLICE_EXPRESSION, EL_UNARY_EXPRESSION, EL_VARIABLE),
  };

  /* ********************************************************** */
  // '+' | '-' | '+='
  static boolean AddOp(PsiBuilder b, int l) {
    // Each rule first checks the nesting depth l, which every nested call raises by one, so that
    // very deep input stops with an error instead of overflowing the stack.
    if (!recursion_guard_(b, l, "AddOp")) return false;
    Marker m = enter_section_(b);
    boolean r;
    // Tokens are matched by their text, and the first match wins; '-' also appears in UnaryOp,
    // which claims it only at the start of an operand.
    r = consumeToken(b, "+");
    if (!r) r = consumeToken(b, "-");
    if (!r) r = consumeToken(b, "+=");
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // <<pop>> ELExpression
  static boolean ELConditionalExpression_tail(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELConditionalExpression_tail")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // The result of ELParserUtil.pop, paired with the push done after '?', pins this rule; once it
    // holds, a failed else-branch is reported as an error but the ':' already consumed is kept.
    r = ELParserUtil.pop(b, l + 1);
    p = r; // pin = 1
    // The else-branch is parsed at priority -1, so it may contain any operator, another
    // conditional included.
    r = r && ELExpression(b, l + 1, -1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // ELExpression? (',' ELExpression)*
  public static boolean ELDataList(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELDataList")) return false;
    // Unlike the helper sections, this one carries EL_DATA_LIST, so a successful parse leaves a
    // list node even when it holds no elements.
    Marker m = enter_section_(b, l, _NONE_, EL_DATA_LIST, "<el data list>");
    boolean r;
    // ELDataList_0 always returns true, so this rule never fails: with no leading expression it
    // matches nothing and the list is empty, as in "{}" or "[]".
    r = ELDataList_0(b, l + 1);
    r = r && ELDataList_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  private static boolean ELDataList_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELDataList_0")) return false;
    // The result is ignored on purpose to make the leading expression optional; a failed attempt
    // is rolled back by its own section.
    ELDataList_0_0(b, l + 1);
    return true;
  }

  private static boolean ELDataList_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELDataList_0_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = ELExpression(b, l + 1, -1);
    exit_section_(b, m, null, r);
    return r;
  }

  private static boolean ELDataList_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELDataList_1")) return false;
    int c;
    // Repeats ", expr" pairs; empty_element_parsed_guard_ ends the loop if an iteration consumed
    // nothing, which stops it spinning in place.
    do {
      c = current_position_(b);
    } while (ELDataList_1_0(b, l + 1) && empty_element_parsed_guard_(b, "ELDataList_1", c));
    return true;
  }

  private static boolean ELDataList_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELDataList_1_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    // If no expression follows the comma, this section fails and the comma is rolled back, so the
    // enclosing rule must then deal with it; in "[1,]" the list rule finds ',' where ']' is
    // expected and fails.
    r = consumeToken(b, ",");
    r = r && ELExpression(b, l + 1, -1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // '(' ELVariable? (',' ELVariable)* ')'
  public static boolean ELLambdaParameters(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELLambdaParameters")) return false;
    Marker m = enter_section_(b, l, _NONE_, EL_LAMBDA_PARAMETERS, "<el lambda parameters>");
    boolean r;
    // Nothing here is pinned, so a missing '(' or ')' fails the whole rule and rolls it back,
    // which lets ELLambdaExpression_0 try a bare variable next.
    r = consumeToken(b, "(");
    r = r && ELLambdaParameters_1(b, l + 1);
    r = r && ELLambdaParameters_2(b, l + 1);
    r = r && consumeToken(b, ")");
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  private static boolean ELLambdaParameters_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELLambdaParameters_1")) return false;
    // Optional first parameter: the result is discarded so "()" is accepted.
    ELLambdaParameters_1_0(b, l + 1);
    return true;
  }

  private static boolean ELLambdaParameters_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELLambdaParameters_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = ELVariable(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  private static boolean ELLambdaParameters_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELLambdaParameters_2")) return false;
    int c;
    do {
      c = current_position_(b);
    } while (ELLambdaParameters_2_0(b, l + 1) && empty_element_parsed_guard_(b, "ELLambdaParameters_2", c));
    return true;
  }

  private static boolean ELLambdaParameters_2_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELLambdaParameters_2_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, ",");
    r = r && ELVariable(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // ELExpression ':' ELExpression
  public static boolean ELMapEntry(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELMapEntry")) return false;
    // Each entry gets its own EL_MAP_ENTRY node inside the EL_MAP_ENTRY_LIST.
    Marker m = enter_section_(b, l, _NONE_, EL_MAP_ENTRY, "<el map entry>");
    boolean r;
    // Key and value are full expressions at priority -1; a missing ':' fails the rule with no pin,
    // so the enclosing map rule rolls back.
    r = ELExpression(b, l + 1, -1);
    r = r && consumeToken(b, ":");
    r = r && ELExpression(b, l + 1, -1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // ELMapEntry? (',' ELMapEntry)*
  public static boolean ELMapEntryList(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELMapEntryList")) return false;
    // Mirrors ELDataList with map entries in place of expressions, and likewise always succeeds,
    // possibly empty.
    Marker m = enter_section_(b, l, _NONE_, EL_MAP_ENTRY_LIST, "<el map entry list>");
    boolean r;
    r = ELMapEntryList_0(b, l + 1);
    r = r && ELMapEntryList_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  private static boolean ELMapEntryList_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELMapEntryList_0")) return false;
    ELMapEntryList_0_0(b, l + 1);
    return true;
  }

  private static boolean ELMapEntryList_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELMapEntryList_0_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = ELMapEntry(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  private static boolean ELMapEntryList_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELMapEntryList_1")) return false;
    int c;
    do {
      c = current_position_(b);
    } while (ELMapEntryList_1_0(b, l + 1) && empty_element_parsed_guard_(b, "ELMapEntryList_1", c));
    return true;
  }

  private static boolean ELMapEntryList_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELMapEntryList_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, ",");
    r = r && ELMapEntry(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // ELVariable !<<peek 1>> ':'
  //  | ELVariable ':' &(JSP_EL_IDENTIFIER '(')
  static boolean ELNamespacePrefix(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELNamespacePrefix")) return false;
    // Cheap check on the next token before any marker is opened; a prefix always starts with an
    // identifier.
    if (!nextTokenIsSmart(b, JSP_EL_IDENTIFIER)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The first alternative is tried first; if it fails, its section rolls back and the second
    // alternative reads the same identifier again.
    r = ELNamespacePrefix_0(b, l + 1);
    if (!r) r = ELNamespacePrefix_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // ELVariable !<<peek 1>> ':'
  private static boolean ELNamespacePrefix_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELNamespacePrefix_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = ELVariable(b, l + 1);
    r = r && ELNamespacePrefix_0_1(b, l + 1);
    // The ':' belongs to the prefix, so the function name that follows is parsed on its own by the
    // caller.
    r = r && consumeToken(b, ":");
    exit_section_(b, m, null, r);
    return r;
  }

  // !<<peek 1>>
  private static boolean ELNamespacePrefix_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELNamespacePrefix_0_1")) return false;
    boolean r;
    // A _NOT_ section never consumes input and inverts the inner result, so this step only checks
    // ELParserUtil.peek at offset 1.
    Marker m = enter_section_(b, l, _NOT_);
    r = !ELParserUtil.peek(b, l + 1, 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // ELVariable ':' &(JSP_EL_IDENTIFIER '(')
  private static boolean ELNamespacePrefix_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELNamespacePrefix_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = ELVariable(b, l + 1);
    r = r && consumeToken(b, ":");
    // The second alternative accepts "name:" only when an identifier and '(' follow, as in
    // "fn:length(" where the prefix is "fn:".
    r = r && ELNamespacePrefix_1_2(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // &(JSP_EL_IDENTIFIER '(')
  private static boolean ELNamespacePrefix_1_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELNamespacePrefix_1_2")) return false;
    boolean r;
    // An _AND_ section checks the lookahead and then rolls it back, so the identifier and '(' are
    // still there for the caller.
    Marker m = enter_section_(b, l, _AND_);
    r = ELNamespacePrefix_1_2_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // JSP_EL_IDENTIFIER '('
  private static boolean ELNamespacePrefix_1_2_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELNamespacePrefix_1_2_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, JSP_EL_IDENTIFIER);
    r = r && consumeToken(b, "(");
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // '(' (ELExpression? (',' ELExpression)*)? ')'
  public static boolean ELParameterList(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELParameterList")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, EL_PARAMETER_LIST, "<el parameter list>");
    // The '(' pins the rule: after it, a missing ')' or a bad argument is reported but the
    // EL_PARAMETER_LIST node and the call around it stay.
    r = consumeToken(b, "(");
    p = r; // pin = 1
    // report_error_ records a failure of the argument part and continues, so the ')' is still
    // looked for afterwards.
    r = r && report_error_(b, ELParameterList_1(b, l + 1));
    // The ')' is tried whenever '(' was seen, even if the arguments failed, which lets parsing
    // resume at the closing bracket.
    r = p && consumeToken(b, ")") && r;
    exit_section_(b, l, m, r, p, null);
    // Returning r || p gives success to callers once '(' was consumed; ELExpression_0 relies on
    // this when it marks a method call.
    return r || p;
  }

  private static boolean ELParameterList_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELParameterList_1")) return false;
    ELParameterList_1_0(b, l + 1);
    return true;
  }

  private static boolean ELParameterList_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELParameterList_1_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // ELParameterList_1_0_0 always returns true, so this section is always pinned and the argument
    // part never rolls back as a whole.
    r = ELParameterList_1_0_0(b, l + 1);
    p = r; // pin = 1
    r = r && ELParameterList_1_0_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  private static boolean ELParameterList_1_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELParameterList_1_0_0")) return false;
    // The first argument is optional; "()" parses with no arguments.
    ELExpression(b, l + 1, -1);
    return true;
  }

  private static boolean ELParameterList_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELParameterList_1_0_1")) return false;
    int c;
    do {
      c = current_position_(b);
    } while (ELParameterList_1_0_1_0(b, l + 1) && empty_element_parsed_guard_(b, "ELParameterList_1_0_1", c));
    return true;
  }

  private static boolean ELParameterList_1_0_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELParameterList_1_0_1_0")) return false;
    Marker m = enter_section_(b, l, _NONE_);
    boolean r, p;
    // Each comma pins its iteration, so in "f(a,)" the comma stays and the missing argument is
    // reported after it instead of being rolled back.
    r = consumeToken(b, ",");
    p = r; // pin = 1
    r = r && ELExpression(b, l + 1, -1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // '*' | '/' | 'div' | '%' | 'mod'
  static boolean MulOp(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "MulOp")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Word operators such as 'div' and 'mod' are accepted by text alongside the symbols.
    r = consumeToken(b, "*");
    if (!r) r = consumeToken(b, "/");
    if (!r) r = consumeToken(b, "div");
    if (!r) r = consumeToken(b, "%");
    if (!r) r = consumeToken(b, "mod");
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // '-' | '!' | 'not' | 'empty'
  static boolean UnaryOp(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "UnaryOp")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // These operators are only tried where an operand starts, via ELUnaryExpression.
    r = consumeToken(b, "-");
    if (!r) r = consumeToken(b, "!");
    if (!r) r = consumeToken(b, "not");
    if (!r) r = consumeToken(b, "empty");
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // 'and' | '&&'
  static boolean andOp(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "andOp")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The word form and the symbol form both count as the same logical and.
    r = consumeToken(b, "and");
    if (!r) r = consumeToken(b, "&&");
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // ('${' | '#{') ELExpression '}'
  static boolean elExpressionHolder(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "elExpressionHolder")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // The opener pins the holder: once '${' or '#{' is read, a broken expression or missing '}' is
    // reported but the holder is kept.
    r = elExpressionHolder_0(b, l + 1);
    p = r; // pin = 1
    r = r && report_error_(b, ELExpression(b, l + 1, -1));
    // The '}' is still consumed after a failed expression, so text after the holder is not taken
    // as part of it.
    r = p && consumeToken(b, "}") && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // '${' | '#{'
  private static boolean elExpressionHolder_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "elExpressionHolder_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, "${");
    if (!r) r = consumeToken(b, "#{");
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // '==' | '!=' | 'eq' | 'ne'
  static boolean equalityOp(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "equalityOp")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Word and symbol forms of equality are interchangeable here.
    r = consumeToken(b, "==");
    if (!r) r = consumeToken(b, "!=");
    if (!r) r = consumeToken(b, "eq");
    if (!r) r = consumeToken(b, "ne");
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // 'or' | '||'
  static boolean orOp(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "orOp")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Word and symbol forms of or are interchangeable here.
    r = consumeToken(b, "or");
    if (!r) r = consumeToken(b, "||");
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // '>' | 'gt' | '<' | 'lt' | '>=' | 'ge' | '<=' | 'le'
  static boolean relationalOp(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "relationalOp")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // All eight spellings share one priority level; the first matching text wins.
    r = consumeToken(b, ">");
    if (!r) r = consumeToken(b, "gt");
    if (!r) r = consumeToken(b, "<");
    if (!r) r = consumeToken(b, "lt");
    if (!r) r = consumeToken(b, ">=");
    if (!r) r = consumeToken(b, "ge");
    if (!r) r = consumeToken(b, "<=");
    if (!r) r = consumeToken(b, "le");
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // elExpressionHolder
  //   | ELExpression
  static boolean root(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "root")) return false;
    boolean r;
    // A holder is tried first; a bare expression is the fallback, so input with no '${' or '#{'
    // still parses.
    r = elExpressionHolder(b, l + 1);
    if (!r) r = ELExpression(b, l + 1, -1);
    return r;
  }

  /* ********************************************************** */
  // A primary expression (lambda, parenthesized, function call, unary, variable,
  // set/list/map construction or literal) followed by any number of operator tails:
  // '?' ELExpression ':' ELConditionalExpression_tail, '=', ';', orOp, andOp, equalityOp,
  // relationalOp, AddOp, MulOp, ELParameterList (method call), '.' (select)
  // and '[' ELExpression ']' (slice). The argument g is the minimal operator priority.
  public static boolean ELExpression(PsiBuilder b, int l, int g) {
    if (!recursion_guard_(b, l, "ELExpression")) return false;
    // Adds "<expression>" to the expected variants, so an error here names an expression rather
    // than listing every possible first token.
    addVariant(b, "<expression>");
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, "<expression>");
    // Order matters: a lambda is tried before a parenthesized expression, so "(a) -> a" is first
    // read as lambda parameters; for plain "(a)" the missing '->' rolls the lambda back and the
    // parenthesized rule reads "(a)" again.
    r = ELLambdaExpression(b, l + 1);
    if (!r) r = ELParenthesizedExpression(b, l + 1);
    // Function calls come before variables, so "fn:length(x)" is not taken as the variable fn.
    if (!r) r = ELFunctionCallExpression(b, l + 1);
    if (!r) r = ELUnaryExpression(b, l + 1);
    if (!r) r = ELVariable(b, l + 1);
    // Set before map: both start with '{', and the set rule rolls back when its data list is not
    // followed by '}'.
    if (!r) r = ELSetConstructionExpression(b, l + 1);
    if (!r) r = ELListConstructionExpression(b, l + 1);
    if (!r) r = ELMapConstructionExpression(b, l + 1);
    if (!r) r = ELLiteralExpression(b, l + 1);
    // A successful primary operand pins the expression, so a broken operator tail still leaves the
    // operand in the tree.
    p = r;
    r = r && ELExpression_0(b, l + 1, g);
    // This section has no node type of its own; the primary operand and the tail loop create the
    // real nodes.
    exit_section_(b, l, m, null, r, p, null);
    // The caller sees success once an operand was read; for "a +" the addition node is kept with
    // an error, yet this returns true.
    return r || p;
  }

  public static boolean ELExpression_0(PsiBuilder b, int l, int g) {
    if (!recursion_guard_(b, l, "ELExpression_0")) return false;
    // r starts true so an expression with no operator tails succeeds.
    boolean r = true;
    while (true) {
      // A _LEFT_ section makes the node built so far the left child of whatever this iteration
      // closes, giving left-nested trees.
      Marker m = enter_section_(b, l, _LEFT_, null);
      // The conditional has the lowest priority: it is only tried while g is below 2, so at the
      // top level or inside parentheses.
      if (g < 2 && ELConditionalExpression_0(b, l + 1)) {
        // The middle branch is parsed at priority 2, so it may hold assignments and any tighter
        // operator but not another bare conditional.
        r = report_error_(b, ELExpression(b, l, 2));
        r = ELConditionalExpression_1(b, l + 1) && r;
        exit_section_(b, l, m, EL_CONDITIONAL_EXPRESSION, r, true, null);
      }
      else if (g < 3 && consumeTokenSmart(b, "=")) {
        // The right side is parsed at priority 3, so no further '=' joins it; in "a = b = c" the
        // outer loop then builds (a = b) = c.
        r = ELExpression(b, l, 3);
        exit_section_(b, l, m, EL_ASSIGNMENT_EXPRESSION, r, true, null);
      }
      else if (g < 4 && consumeTokenSmart(b, ";")) {
        r = ELExpression(b, l, 4);
        exit_section_(b, l, m, EL_SEMICOLON_EXPRESSION, r, true, null);
      }
      else if (g < 5 && orOp(b, l + 1)) {
        // Each binary operator parses its right operand at its own priority, so only tighter
        // operators nest into it; for "a - b - c" the right operand is just b, and the loop then
        // wraps (a - b) as the left side of "- c".
        r = ELExpression(b, l, 5);
        exit_section_(b, l, m, EL_BINARY_OR_EXPRESSION, r, true, null);
      }
      else if (g < 6 && andOp(b, l + 1)) {
        r = ELExpression(b, l, 6);
        exit_section_(b, l, m, EL_BINARY_AND_EXPRESSION, r, true, null);
      }
      else if (g < 7 && equalityOp(b, l + 1)) {
        r = ELExpression(b, l, 7);
        exit_section_(b, l, m, EL_BINARY_EQUALITY_EXPRESSION, r, true, null);
      }
      else if (g < 8 && relationalOp(b, l + 1)) {
        r = ELExpression(b, l, 8);
        exit_section_(b, l, m, EL_BINARY_RELATIONAL_EXPRESSION, r, true, null);
      }
      else if (g < 9 && AddOp(b, l + 1)) {
        // In "a + b * c", the right operand is parsed at 9, where MulOp (below 10) still binds, so
        // it becomes b * c under the addition.
        r = ELExpression(b, l, 9);
        exit_section_(b, l, m, EL_BINARY_ADDITION_EXPRESSION, r, true, null);
      }
      else if (g < 10 && MulOp(b, l + 1)) {
        r = ELExpression(b, l, 10);
        exit_section_(b, l, m, EL_BINARY_MULTIPLY_EXPRESSION, r, true, null);
      }
      else if (g < 11 && ELParameterList(b, l + 1)) {
        r = true;
        exit_section_(b, l, m, EL_METHOD_CALL_EXPRESSION, r, true, null);
      }
      else if (g < 14 && consumeTokenSmart(b, ".")) {
        // The member after '.' is parsed at 15, which admits no tail, so "a.b.c" becomes (a.b).c
        // and "a.b[0]" becomes (a.b)[0].
        r = ELExpression(b, l, 15);
        exit_section_(b, l, m, EL_SELECT_EXPRESSION, r, true, null);
      }
      else if (g < 15 && ELSliceExpression_0(b, l + 1)) {
        r = true;
        exit_section_(b, l, m, EL_SLICE_EXPRESSION, r, true, null);
      }
      else {
        // No tail matched: the empty section is dropped and the loop ends, leaving the last built
        // node as the result.
        exit_section_(b, l, m, null, false, false, null);
        break;
      }
    }
    // r holds the outcome of the last tail, so a failed right operand makes this false even though
    // ELExpression still reports success.
    return r;
  }

  /* ********************************************************** */
  // (ELLambdaParameters | ELVariable) '->' ELExpression
  public static boolean ELLambdaExpression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELLambdaExpression")) return false;
    Marker m = enter_section_(b, l, _NONE_, EL_LAMBDA_EXPRESSION, "<el lambda expression>");
    boolean r;
    // Not pinned: without '->' the whole lambda attempt rolls back, so plain variables and
    // parenthesized expressions are left to later alternatives.
    r = ELLambdaExpression_0(b, l + 1);
    r = r && consumeToken(b, "->");
    // The body is parsed at -1, so it stretches over all following operators, including
    // assignments and conditionals.
    r = r && ELExpression(b, l + 1, -1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // ELLambdaParameters | ELVariable
  private static boolean ELLambdaExpression_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELLambdaExpression_0")) return false;
    boolean r;
    // Bracketed parameters first, then one bare identifier such as "x -> x + 1".
    r = ELLambdaParameters(b, l + 1);
    if (!r) r = ELVariable(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // '(' ELExpression ')'
  public static boolean ELParenthesizedExpression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELParenthesizedExpression")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, null);
    // The '(' pins, so a missing ')' is reported and the EL_PARENTHESIZED_EXPRESSION node still
    // stands.
    r = consumeTokenSmart(b, "(");
    p = r; // pin = 1
    // Priority 1 still admits every tail, because the lowest threshold in ELExpression_0 is g < 2.
    r = r && ELExpression(b, l, 1);
    r = p && report_error_(b, consumeToken(b, ")")) && r;
    exit_section_(b, l, m, EL_PARENTHESIZED_EXPRESSION, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // '?' <<push>>
  private static boolean ELConditionalExpression_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELConditionalExpression_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeTokenSmart(b, "?");
    // Called with 1 right after '?'; ELConditionalExpression_tail calls ELParserUtil.pop after the
    // ':'.
    r = r && ELParserUtil.push(b, l + 1, 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // ':' ELConditionalExpression_tail
  private static boolean ELConditionalExpression_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELConditionalExpression_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // A missing ':' fails this section, and ELExpression_0 then closes the conditional with an
    // error.
    r = consumeToken(b, ":");
    r = r && ELConditionalExpression_tail(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // ELNamespacePrefix ELVariable ELParameterList
  public static boolean ELFunctionCallExpression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELFunctionCallExpression")) return false;
    // Fast rejection unless an identifier comes next, without opening a marker.
    if (!nextTokenIsSmart(b, JSP_EL_IDENTIFIER)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, EL_FUNCTION_CALL_EXPRESSION, null);
    // Once a namespace prefix is read, the call is pinned, so a missing name or argument list is
    // reported inside EL_FUNCTION_CALL_EXPRESSION instead of being retried as something else.
    r = ELNamespacePrefix(b, l + 1);
    p = r; // pin = 1
    r = r && report_error_(b, ELVariable(b, l + 1));
    // The argument list is tried even if the name failed, so parsing can resume at its '('.
    r = p && ELParameterList(b, l + 1) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // UnaryOp ELExpression
  public static boolean ELUnaryExpression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELUnaryExpression")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, null);
    // The operator pins: "not" with nothing after it still yields a unary node, with the error
    // reported inside.
    r = UnaryOp(b, l + 1);
    p = r; // pin = 1
    // The operand is parsed at 13, which admits only '.' and '[' tails, so "-a.b" is -(a.b) while
    // "-a * b" is (-a) * b.
    r = r && ELExpression(b, l, 13);
    exit_section_(b, l, m, EL_UNARY_EXPRESSION, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // '[' ELExpression ']'
  private static boolean ELSliceExpression_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELSliceExpression_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // The '[' pins, so a bad index or missing ']' is reported but the slice node is kept.
    r = consumeTokenSmart(b, "[");
    p = r; // pin = 1
    // The index is a full expression at priority -1.
    r = r && report_error_(b, ELExpression(b, l + 1, -1));
    r = p && consumeToken(b, "]") && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // JSP_EL_IDENTIFIER
  public static boolean ELVariable(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELVariable")) return false;
    // Checks the next token's type before opening a section, so a mismatch costs no marker.
    if (!nextTokenIsSmart(b, JSP_EL_IDENTIFIER)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, EL_VARIABLE, "<Identifier>");
    r = consumeTokenSmart(b, JSP_EL_IDENTIFIER);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // '{' ELDataList '}'
  public static boolean ELSetConstructionExpression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELSetConstructionExpression")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, EL_SET_CONSTRUCTION_EXPRESSION, "<el set construction expression>");
    // '{' leads to a set first; "{}" ends up as a set because the data list may be empty.
    r = consumeTokenSmart(b, "{");
    r = r && ELDataList(b, l + 1);
    // If '}' is not next, for example at a ':' in a map entry, the whole set rolls back to the '{'
    // and ELMapConstructionExpression retries from there.
    r = r && consumeToken(b, "}");
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // '[' ELDataList ']'
  public static boolean ELListConstructionExpression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELListConstructionExpression")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, EL_LIST_CONSTRUCTION_EXPRESSION, "<el list construction expression>");
    // Reached only where an operand starts; a '[' after an operand is handled as a slice in
    // ELExpression_0 instead.
    r = consumeTokenSmart(b, "[");
    r = r && ELDataList(b, l + 1);
    r = r && consumeToken(b, "]");
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // '{' ELMapEntryList '}'
  public static boolean ELMapConstructionExpression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELMapConstructionExpression")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, EL_MAP_CONSTRUCTION_EXPRESSION, "<el map construction expression>");
    // Tried only after the set rule failed at the same '{'.
    r = consumeTokenSmart(b, "{");
    r = r && ELMapEntryList(b, l + 1);
    r = r && consumeToken(b, "}");
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // 'true' | 'false'
  //    | JSP_EL_INTEGER_LITERAL
  //    | JSP_EL_FLOATING_POINT_LITERAL
  //    | JSP_EL_STRING_LITERAL
  //    | JSP_EL_ESCAPED_STRING_LITERAL
  //    | 'null'
  public static boolean ELLiteralExpression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "ELLiteralExpression")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, EL_LITERAL_EXPRESSION, "<Literal>");
    // Keyword literals are matched by text and the other literals by token type; the section gets
    // EL_LITERAL_EXPRESSION only if one of them matches.
    r = consumeTokenSmart(b, "true");
    if (!r) r = consumeTokenSmart(b, "false");
    if (!r) r = consumeTokenSmart(b, JSP_EL_INTEGER_LITERAL);
    if (!r) r = consumeTokenSmart(b, JSP_EL_FLOATING_POINT_LITERAL);
    if (!r) r = consumeTokenSmart(b, JSP_EL_STRING_LITERAL);
    if (!r) r = consumeTokenSmart(b, JSP_EL_ESCAPED_STRING_LITERAL);
    if (!r) r = consumeTokenSmart(b, "null");
    exit_section_(b, l, m, r, false, null);
    return r;
  }

}
