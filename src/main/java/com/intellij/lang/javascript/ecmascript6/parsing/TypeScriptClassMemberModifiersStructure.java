/*
 * Parses the modifiers of a TypeScript class member in a fixed order of groups: access level;
 * static/abstract/override/readonly; accessor; async-like; get/set; and '*'. 'declare' is tried
 * before each of the first three groups and once more after all of them. parseOptimistically only
 * consumes tokens. parse keeps a marker after the last modifier that a later group could still
 * follow, and hands that marker to successOrRollback.
 */
package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.modifiers.JSCompositeModifiersStructure;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf;
import com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure;
import com.intellij.util.ArrayUtil;

import java.util.EnumSet;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

final class TypeScriptClassMemberModifiersStructure extends JSCompositeModifiersStructure {
  TypeScriptClassMemberModifiersStructure() {
    // The base class receives every group plus the 'declare' leaf at the end; both parse methods
    // here override that with their own placement of 'declare'.
    super(ArrayUtil.append(PARTS, DECLARE_LEAF));
  }

  /**
   * Groups in the order they must appear. readonly and abstract are listed in two groups, so they
   * can match either before or after 'accessor'.
   */
  private static final JSModifiersStructure[] PARTS = new JSModifiersStructure[]{
    new JSOneOfModifiersStructure(false,
                                  JSTokenTypes.PRIVATE_KEYWORD,
                                  JSTokenTypes.PROTECTED_KEYWORD,
                                  JSTokenTypes.PUBLIC_KEYWORD
    ),
    new JSOneOfModifiersStructure(false,
                                  JSTokenTypes.STATIC_KEYWORD,
                                  JSTokenTypes.ABSTRACT_KEYWORD,
                                  JSTokenTypes.OVERRIDE_KEYWORD,
                                  JSTokenTypes.READONLY_KEYWORD
    ),
    new JSModifiersStructureLeaf(JSTokenTypes.ACCESSOR_KEYWORD),
    new JSOneOfModifiersStructure(false,
                                  JSTokenTypes.ASYNC_KEYWORD,
                                  JSTokenTypes.READONLY_KEYWORD, // not completely legal(accessors - class fields allow modifiers)
                                  JSTokenTypes.ABSTRACT_KEYWORD // not legal(accessors should contain implementation)
    ),
    new JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD),
    new JSModifiersStructureLeaf(JSTokenTypes.MULT),
  };

  /**
   * The groups with index 0 to 2 (access, static-like and accessor) may each be preceded by
   * 'declare'.
   */
  private static final int TAIL_START = 3;
  private static final JSModifiersStructure DECLARE_LEAF = new JSModifiersStructureLeaf(JSTokenTypes.DECLARE_KEYWORD);
  
  @Override
  public @NotNull EnumSet<JSModifiersStructure.JSModifiersParseResult> parseOptimistically(PsiBuilder builder) {
    int i = 0;
    boolean hasDeclare = false;
    EnumSet<JSModifiersStructure.JSModifiersParseResult> result = EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult.class);
    // A group that advances the lexer is tried again at the same index; only a failed attempt
    // moves on to the next group. For 'declare public static get', index 0 matches declare then
    // public, index 1 matches static, and get matches at index 4.
    while (i < PARTS.length) {
      if (i < TAIL_START && !hasDeclare) {
        EnumSet<JSModifiersStructure.JSModifiersParseResult> declareParseResult = DECLARE_LEAF.parseOptimistically(builder);
        if (declareParseResult.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)) {
          hasDeclare = true;
          result.addAll(declareParseResult);
        }
      }
      EnumSet<JSModifiersParseResult> partsParseResult = PARTS[i].parseOptimistically(builder);
      if (partsParseResult.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
        result.addAll(partsParseResult);
      }
      else {
        i++;
      }
    }
    // A 'declare' not found among the first groups gets one more try after all groups.
    if (!hasDeclare) {
      result.addAll(DECLARE_LEAF.parseOptimistically(builder));
    }
    return result;
  }

  @Override
  @NotNull
  public EnumSet<JSModifiersStructure.JSModifiersParseResult> parse(PsiBuilder builder, Predicate<? super PsiBuilder> isPossibleLookahead) {
    EnumSet<JSModifiersStructure.JSModifiersParseResult> result = EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult.class);
    EnumSet<JSModifiersStructure.JSModifiersParseResult> resultBeforeMarker = EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult.class);
    // currentMarker stays after the last modifier that something plausible could follow;
    // resultBeforeMarker holds the result up to that point.
    PsiBuilder.Marker currentMarker = builder.mark();
    outer:
    for (int i = 0; i < PARTS.length; i++) {
      EnumSet<JSModifiersParseResult> parse = DECLARE_LEAF.parse(builder, isPossibleLookahead);
      // A 'declare' among the first groups is consumed, and i is decremented so the same group is
      // tried again after it.
      if (i < TAIL_START && parse.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)) {
        result.addAll(parse);
        i--;
      }
      else {
        parse = PARTS[i].parse(builder, isPossibleLookahead);
        if (parse.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)) {
          result.addAll(parse);
          // After a match, this checks whether any later group, or 'declare' below TAIL_START,
          // could start at the current token. If one can, the marker moves forward and parsing
          // continues with the next group.
          for (int j = i + 1; j < PARTS.length; j++) {
            // check if there is possibility to have sense of matters which we added
            // if it is no sense don't consume any token
            // this way too long chains of modifiers without rollbacks
            if (PARTS[j].isPossibleLookahead(builder) || (j < TAIL_START && DECLARE_LEAF.isPossibleLookahead(builder))) {
              resultBeforeMarker = result.clone();
              currentMarker.drop();
              currentMarker = builder.mark();
              continue outer;
            }
          }

          // When no later group can follow, a final 'declare' is tried. successOrRollback then
          // gets the marker and the result saved before it.
          result.addAll(DECLARE_LEAF.parse(builder, isPossibleLookahead));

          return successOrRollback(builder, isPossibleLookahead, currentMarker, resultBeforeMarker, result);
        }
      }
    }
    // Reached once every group has been tried without an early return; the marker is dropped, so
    // all consumed tokens stay.
    currentMarker.drop();
    return result;
  }
}
