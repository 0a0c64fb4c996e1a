/*
 * Runs the rule methods of the parser over a State that pulls tokens lazily from a FlexLexer into
 * a list and moves a token index over it. A Marker captures that index: rollbackTo restores it,
 * and done records an element type as the State's last result, which is how a match is reported.
 * Every check, consume and forward scan moves the same index, which stays moved unless a marker
 * rolls it back. Several helpers take arguments they ignore, such as the frame name and pin.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.analysis.AnalysisBundle;
import com.intellij.lang.javascript.JSLexerUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lexer.FlexLexer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTagOrGenericUtil {
  /**
   * Beyond this depth a rule fails and logs a warning that names the rule.
   */
  private static final int MAX_RECURSION_LEVEL = 1000;
  private static final int CLOSING_TAG_LOOKAHEAD = 20;

  public static boolean recursion_guard_(State s, int l, String rule) {
    if (l > MAX_RECURSION_LEVEL) {
      Logger.getInstance(JSTagOrGenericUtil.class).warn(AnalysisBundle
                                                          .message("parsing.error.maximum.recursion.level.reached.in", MAX_RECURSION_LEVEL,
                                                                   rule));
      return false;
    }
    return true;
  }

  public static boolean nextTokenIs(State s, IElementType tokenType) {
    return s.nextTokenIs(tokenType);
  }

  public static boolean nextTokenIs(State s, TokenSet tokenSet) {
    return s.nextTokenIs(tokenSet);
  }

  /**
   * frameName is ignored. Each element must be an IElementType or a TokenSet, since anything else
   * is cast to TokenSet. The check is true as soon as one element matches.
   */
  public static boolean nextTokenIs(State s, String frameName, Object... types) {
    for (Object type : types) {
      if (type instanceof IElementType) {
        if (s.nextTokenIs((IElementType)type)) return true;
      }
      else {
        if (s.nextTokenIs((TokenSet)type)) return true;
      }
    }
    return false;
  }

  public static boolean consumeToken(State s, IElementType type) {
    if (s.nextTokenIs(type)) {
      s.advanceLexer();
      return true;
    }
    return false;
  }

  public static boolean consumeToken(State s, TokenSet type) {
    if (s.nextTokenIs(type)) {
      s.advanceLexer();
      return true;
    }
    return false;
  }

  /**
   * Unlike consumeTokens, this restores the offset when any token fails to match; drop on success
   * does nothing.
   */
  public static boolean parseTokens(final State state, final int pin, final Object... tokens) {
    final Marker mark = state.mark(null);
    boolean result = consumeTokens(state, pin, tokens);
    if (result) {
      mark.drop();
    }
    else {
      mark.rollbackTo();
    }
    return result;
  }

  /**
   * pin is ignored, and tokens matched before a mismatch stay consumed. For '>' '(' against '> x',
   * the '>' is consumed and the result is false.
   */
  public static boolean consumeTokens(final State state, final int pin, final Object... tokens) {
    for (Object type : tokens) {
      if (type instanceof IElementType) {
        if (!consumeToken(state, (IElementType)type)) {
          return false;
        }
      }
      else {
        if (!consumeToken(state, (TokenSet)type)) {
          return false;
        }
      }
    }
    return true;
  }

  public static Marker enter_section_(State s) {
    return enter_section_(s, -1, 0);
  }

  public static Marker enter_section_(State s, int l, int m) {
    return enter_section_(s, l, m, null, "");
  }

  /**
   * Only type reaches the marker; l, m and frameName have no effect.
   */
  public static Marker enter_section_(State s, int l, int m, ElementType type, String frameName) {
    return s.mark(type);
  }

  public static void exit_section_(State s, Marker m, @Nullable ElementType type, boolean result) {
    exit_section_(s, -1, m, result, false, type);
  }

  public static
  void exit_section_(State s, int l, Marker m, boolean result, boolean pin, @Nullable ElementType type) {
    if (m == null) return;
    // On success, done records type, or the marker's own type when type is null; on failure the
    // offset returns to the marker. l and pin are unused.
    if (result) {
      m.done(type);
    } else {
      m.rollbackTo();
    }
  }

  public static
  int current_position_(State s) {
    // This is an index into the State's token buffer, not a character offset.
    return s.myOffset;
  }

  public static
  boolean empty_element_parsed_guard_(State s, String funcName, int pos) {
    if (pos == current_position_(s)) {
      return false;
    }
    return true;
  }

  public static boolean parseFlowParameterList(State s, int l) {
    return JSTagOrGenericsFlowHelper.parseFlowParameterList(s);
  }

  public static boolean startsWithDiv(IElementType token) {
    return token == JSTokenTypes.REGEXP_LITERAL || token == JSTokenTypes.DIV;
  }

  /**
   * Consumes tokens while scanning for an XML_END_TAG_START, or '<' directly followed by DIV or
   * REGEXP_LITERAL; any other token clears a pending '<'. On a match it stops at the matching
   * token. After CLOSING_TAG_LOOKAHEAD tokens with no match it returns false, with the offset that
   * many tokens ahead.
   */
  public static boolean parseContentAndClosingTag(JSTagOrGenericUtil.State state, final int l) {
    boolean wasLt = false;
    for (int i = 0; i < CLOSING_TAG_LOOKAHEAD; i++) {
      IElementType token = state.getCurrentToken();
      if (token == JSTokenTypes.XML_END_TAG_START) {
        return true;
      }
      if (token == JSTokenTypes.LT) {
        wasLt = true;
      }
      else if (startsWithDiv(token)) {
        if (wasLt) {
          return true;
        }
      }
      else {
        wasLt = false;
      }
      state.advanceLexer();
    }
    return false;
  }

  public enum ElementType {
    GENERICS, TAG_OR_GENERICS
  }

  public static final class State {
    private final FlexLexer myLexer;
    /**
     * Rollback lowers myOffset but keeps this list, so tokens that are read again come from here
     * rather than from the lexer.
     */
    private final List<IElementType> myTokens;
    private int myOffset;
    /**
     * Set by Marker.done and left unchanged by rollbackTo.
     */
    private ElementType myLastElementType;

    public State(@NotNull FlexLexer lexer) {
      myLexer = lexer;

      myTokens = new ArrayList<>();
      myOffset = 0;
    }

    public Marker mark(@Nullable ElementType elementType) {
      return new Marker(this, elementType);
    }

    public boolean nextTokenIs(IElementType tokenType) {
      prepareNextToken();

      return myTokens.get(myOffset) == tokenType;
    }

    public boolean nextTokenIs(@NotNull TokenSet tokenSet) {
      prepareNextToken();

      return tokenSet.contains(myTokens.get(myOffset));
    }

    public void advanceLexer() {
      prepareNextToken();

      myOffset++;
    }

    /**
     * The lexer is read only when myOffset has reached the end of the buffer. So the buffer grows
     * by at most one token per call, and myOffset is a valid index afterwards.
     */
    private void prepareNextToken() {
      if (myOffset == myTokens.size()) {
        try {
          IElementType tokenType = JSLexerUtil.skipCommentsAndWhitespaces(myLexer);
          myTokens.add(tokenType);
        }
        catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    }

    @Nullable
    public IElementType getCurrentToken() {
      prepareNextToken();

      return myTokens.get(myOffset);
    }

    @Nullable
    public ElementType getLastElementType() {
      return myLastElementType;
    }
  }

  public static final class Marker {
    @NotNull
    private final State myState;
    private final int myOffset;
    @Nullable
    private final ElementType myElementType;

    public Marker(@NotNull State state, @Nullable ElementType elementType) {
      myState = state;
      myOffset = state.myOffset;
      myElementType = elementType;
    }

    public void drop() {
    }

    public void rollbackTo() {
      myState.myOffset = myOffset;
    }

    /**
     * A null argument falls back to the type given at creation. If both are null, the last element
     * type is kept, and the offset is never touched.
     */
    public void done(@Nullable ElementType elementType) {
      if (elementType == null) {
        elementType = myElementType;
      }

      if (elementType != null) {
        myState.myLastElementType = elementType;
      }
    }
  }
}
