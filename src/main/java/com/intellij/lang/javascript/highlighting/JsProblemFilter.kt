/*
 * Tells the grammar checker to ignore LITERALS-group problems found in literal text and
 * CASING-group problems found in documentation text; all other problems are reported.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.grazie.text.ProblemFilter
import com.intellij.grazie.text.RuleGroup
import com.intellij.grazie.text.TextContent.TextDomain
import com.intellij.grazie.text.TextProblem

internal class JsProblemFilter : ProblemFilter() {
  override fun shouldIgnore(problem: TextProblem): Boolean {
    val domain = problem.text.domain
    return (domain == TextDomain.LITERALS && problem.fitsGroup(RuleGroup.LITERALS)) ||
           (domain == TextDomain.DOCUMENTATION && problem.fitsGroup(RuleGroup.CASING))
  }
}
