// Stand-in for the host platform's GeneratedParserUtilBase: the runtime of generated recursive-descent parsers (sections, pins, left-recursion, predicates, error reports) over a PsiBuilder.
package com.intellij.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.util.Key;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GeneratedParserUtilBase {
  public static final int MAX_RECURSION_LEVEL = 1000;

  public static final int _NONE_ = 0x0;
  public static final int _COLLAPSE_ = 0x1;
  public static final int _LEFT_ = 0x2;
  public static final int _LEFT_INNER_ = 0x4;
  public static final int _AND_ = 0x8;
  public static final int _NOT_ = 0x10;
  public static final int _UPPER_ = 0x20;

  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  public static final Parser TRUE_CONDITION = (builder, level) -> true;

  private static final Key<ErrorState> ERROR_STATE_KEY = Key.create("ERROR_STATE_KEY");

  private static final class Frame {
    int offset;
    int position;
    int level;
    int modifiers;
    IElementType elementType;
    String name;
    int variantCount;
    PsiBuilder.Marker leftMarker;
    int leftOffset;
  }

  private static final class ErrorState {
    final Deque<Frame> frames = new ArrayDeque<>();
    TokenSet[] extendsSets = new TokenSet[0];
    int predicateCount;
    int variantsOffset = -1;
    final Set<String> variants = new LinkedHashSet<>();
    int lastErrorOffset = -1;
    PsiBuilder.Marker latestDone;
    int latestDoneOffset = -1;
    int latestDoneEnd = -1;
    IElementType latestDoneType;

    boolean typeExtends(IElementType child, IElementType parent) {
      if (child == parent) return true;
      for (TokenSet set : extendsSets) {
        if (set.contains(child) && set.contains(parent)) return true;
      }
      return false;
    }
  }

  private static ErrorState state(PsiBuilder builder) {
    ErrorState state = builder.getUserData(ERROR_STATE_KEY);
    if (state == null) builder.putUserData(ERROR_STATE_KEY, state = new ErrorState());
    return state;
  }

  /**
   * Returns the given builder itself with a new error state stored on it, and root and parser go
   * unused; the platform's runtime instead returns a wrapping builder of its own that holds the
   * state.
   */
  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
    ErrorState state = new ErrorState();
    if (extendsSets != null) state.extendsSets = extendsSets;
    builder.putUserData(ERROR_STATE_KEY, state);
    return builder;
  }

  @SafeVarargs
  public static TokenSet create_token_set_(IElementType... tokenTypes) {
    return TokenSet.create(tokenTypes);
  }

  public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
    if (level > MAX_RECURSION_LEVEL) {
      builder.mark().error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
      return false;
    }
    return true;
  }

  public static int current_position_(PsiBuilder builder) {
    return builder.rawTokenIndex();
  }

  public static boolean empty_element_parsed_guard_(PsiBuilder builder, String funcName, int position) {
    if (position == current_position_(builder)) {
      builder.error("Empty element parsed in '" + funcName + "' at offset " + builder.getCurrentOffset());
      return false;
    }
    return true;
  }

  public static void addVariant(PsiBuilder builder, String text) {
    ErrorState state = state(builder);
    if (state.predicateCount > 0) return;
    int offset = builder.getCurrentOffset();
    if (offset != state.variantsOffset) {
      if (offset < state.variantsOffset) return;
      state.variants.clear();
      state.variantsOffset = offset;
    }
    state.variants.add(text);
  }

  public static boolean nextTokenIs(PsiBuilder builder, IElementType token) {
    return builder.getTokenType() == token;
  }

  public static boolean nextTokenIsSmart(PsiBuilder builder, IElementType token) {
    return nextTokenIs(builder, token);
  }

  public static boolean consumeToken(PsiBuilder builder, IElementType token) {
    if (builder.getTokenType() == token) {
      builder.advanceLexer();
      return true;
    }
    addVariant(builder, token.toString());
    return false;
  }

  public static boolean consumeTokenSmart(PsiBuilder builder, IElementType token) {
    return consumeToken(builder, token);
  }

  /**
   * Matches the text of the current token, so keywords and operators can be named by their text.
   */
  public static boolean consumeToken(PsiBuilder builder, @NonNls String text) {
    if (!builder.eof() && text.equals(builder.getTokenText())) {
      builder.advanceLexer();
      return true;
    }
    addVariant(builder, "'" + text + "'");
    return false;
  }

  public static boolean consumeTokenSmart(PsiBuilder builder, @NonNls String text) {
    return consumeToken(builder, text);
  }

  /**
   * Reports what was expected where the current section stopped, once per offset; always returns true, so that
   * parsing of the pinned section goes on.
   */
  public static boolean report_error_(PsiBuilder builder, boolean result) {
    if (!result) reportError(builder, state(builder), false);
    return true;
  }

  private static void reportError(PsiBuilder builder, ErrorState state, boolean eatRest) {
    if (state.predicateCount > 0) return;
    int offset = builder.getCurrentOffset();
    if (offset == state.lastErrorOffset && !eatRest) return;
    state.lastErrorOffset = offset;
    String expected = state.variantsOffset == offset ? joinVariants(state.variants) : null;
    String actual = builder.eof() ? null : builder.getTokenText();
    String message;
    if (expected != null) {
      message = expected + " expected, " + (actual == null ? "unexpected end of file" : "got '" + actual + "'");
    }
    else {
      message = actual == null ? "unexpected end of file" : "'" + actual + "' unexpected";
    }
    if (eatRest && !builder.eof()) {
      PsiBuilder.Marker mark = builder.mark();
      while (!builder.eof()) builder.advanceLexer();
      mark.error(message);
    }
    else {
      builder.error(message);
    }
  }

  private static String joinVariants(Set<String> variants) {
    if (variants.isEmpty()) return null;
    List<String> list = new ArrayList<>(variants);
    if (list.size() == 1) return list.get(0);
    return String.join(", ", list.subList(0, list.size() - 1)) + " or " + list.get(list.size() - 1);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder) {
    return builder.mark();
  }

  public static void exit_section_(PsiBuilder builder, PsiBuilder.Marker marker, @Nullable IElementType elementType, boolean result) {
    close_marker_(builder, state(builder), marker, elementType, result);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers) {
    return enter_section_(builder, level, modifiers, null, null);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, @Nullable String frameName) {
    return enter_section_(builder, level, modifiers, null, frameName);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, IElementType elementType, @Nullable String frameName) {
    ErrorState state = state(builder);
    Frame frame = new Frame();
    frame.offset = builder.getCurrentOffset();
    frame.position = builder.rawTokenIndex();
    frame.level = level;
    frame.modifiers = modifiers;
    frame.elementType = elementType;
    frame.name = frameName;
    frame.variantCount = state.variantsOffset == frame.offset ? state.variants.size() : 0;
    if ((modifiers & (_LEFT_ | _LEFT_INNER_)) != 0) {
      PsiBuilder.Marker left = builder.getLatestDoneMarker();
      if (left != null && left.getTokenType() != TokenType.ERROR_ELEMENT) {
        frame.leftMarker = left;
        frame.leftOffset = left == state.latestDone ? state.latestDoneOffset : -1;
      }
    }
    if ((modifiers & (_AND_ | _NOT_)) != 0) state.predicateCount++;
    state.frames.push(frame);
    return builder.mark();
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, boolean result, boolean pinned, @Nullable Parser eatMore) {
    exit_section_(builder, level, marker, null, result, pinned, eatMore);
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, @Nullable IElementType elementType,
                                   boolean result, boolean pinned, @Nullable Parser eatMore) {
    ErrorState state = state(builder);
    Frame frame = state.frames.pop();
    // _UPPER_ is never tested in this stub, so such a section closes as an ordinary one; in the
    // platform's runtime it drops its own marker and hands its element type to the nearest
    // enclosing section that has one.
    IElementType type = elementType != null ? elementType : frame.elementType;
    if ((frame.modifiers & (_AND_ | _NOT_)) != 0) {
      marker.rollbackTo();
      state.predicateCount--;
      return;
    }
    if (!result && frame.name != null && state.predicateCount == 0 && builder.getCurrentOffset() == frame.offset) {
      // what was tried here is named by the frame as a whole, e.g. "<expression> expected"
      if (state.variantsOffset == frame.offset) {
        List<String> before = new ArrayList<>(state.variants).subList(0, Math.min(frame.variantCount, state.variants.size()));
        state.variants.retainAll(before);
      }
      else if (state.variantsOffset < frame.offset) {
        state.variants.clear();
        state.variantsOffset = frame.offset;
      }
      state.variants.add(frame.name);
    }
    if (!result && pinned) {
      reportError(builder, state, false);
    }
    // eatMore is only checked for null here and never run as a parser. When it is set, a top-level
    // section that stops before the end of file turns the whole rest into one error element. The
    // platform's runtime calls eatMore as the recovery predicate, skipping tokens while it
    // matches.
    if (eatMore != null && (result || pinned) && !builder.eof() && frame.level == 0 && state.frames.isEmpty()) {
      reportError(builder, state, true);
    }
    if (type != null && (result || pinned)) {
      if ((frame.modifiers & _COLLAPSE_) != 0 && state.latestDone != null && state.latestDoneOffset == frame.offset &&
          state.latestDoneEnd == builder.getCurrentOffset() && state.typeExtends(state.latestDoneType, type)) {
        type = state.latestDoneType;
        state.latestDone.drop();
      }
      if ((frame.modifiers & _LEFT_) != 0 && frame.leftMarker != null) {
        marker.drop();
        marker = frame.leftMarker.precede();
        done(builder, state, marker, type, frame.leftOffset);
      }
      else {
        done(builder, state, marker, type, frame.offset);
      }
    }
    else if (result || pinned) {
      marker.drop();
    }
    else {
      marker.rollbackTo();
    }
  }

  private static void close_marker_(PsiBuilder builder, ErrorState state, PsiBuilder.Marker marker, @Nullable IElementType elementType, boolean result) {
    if (!result) {
      marker.rollbackTo();
    }
    else if (elementType != null) {
      done(builder, state, marker, elementType, -1);
    }
    else {
      marker.drop();
    }
  }

  private static void done(PsiBuilder builder, ErrorState state, PsiBuilder.Marker marker, IElementType type, int startOffset) {
    marker.done(type);
    state.latestDone = marker;
    state.latestDoneOffset = startOffset;
    state.latestDoneEnd = builder.getCurrentOffset();
    state.latestDoneType = type;
  }
}
