/*
 * Parses modifiers in any order. It consumes tokens while isPossibleLookahead holds, then keeps
 * them only if the caller's predicate accepts the token that follows, and otherwise rewinds to the
 * start. The result reports whether the lexer ended up past its starting offset.
 */
package com.intellij.lang.javascript.parsing.modifiers

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.parsing.JavaScriptParserBase
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED
import com.intellij.psi.tree.TokenSet
import java.util.EnumSet
import java.util.function.Predicate

class JSUnorderedModifiersStructure(private val myModifiers: TokenSet) : JSModifiersStructure {
  override fun parseOptimistically(builder: PsiBuilder) = parse(builder) { true }

  override fun parse(builder: PsiBuilder, isPossibleAfterModifiersLookahead: Predicate<in PsiBuilder>): EnumSet<JSModifiersParseResult> {
    val m = builder.mark()
    val initialOffset = builder.currentOffset
    while (isPossibleLookahead(builder)) {
      builder.advanceLexer()
    }
    // The predicate sees the builder positioned after the last consumed modifier, so it judges
    // what follows the whole run.
    if (isPossibleAfterModifiersLookahead.test(builder)) {
      m.drop()
    }
    else {
      m.rollbackTo()
    }
    // After a rollback the offset is back at initialOffset, so LEXER_ADVANCED is reported only
    // when modifiers were consumed and kept.
    return if (builder.currentOffset > initialOffset) EnumSet.of<JSModifiersParseResult>(LEXER_ADVANCED) else EnumSet.noneOf<JSModifiersParseResult>(
      JSModifiersParseResult::class.java)
  }

  override fun isPossibleLookahead(builder: PsiBuilder) = !JavaScriptParserBase.hasLineTerminatorAfter(builder) && myModifiers.contains(builder.tokenType)
}
