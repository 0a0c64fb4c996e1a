/*
 * Predicate accepting bare return statements that lie away from the completion point.
 */
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.lang.javascript.psi.JSReturnStatement

internal class BareReturnOutsideCaret(val ctx: InsertionContext) : (JSReturnStatement) -> Boolean {
  override fun invoke(s: JSReturnStatement): Boolean {
    // A bare return whose range holds the insertion start offset is rejected.
    return s.expression == null && !s.textRange.contains(ctx.startOffset)
  }
}
