@file:JvmName("JSUrlPathReferenceContributorKt")

package com.intellij.javascript.microservices

import com.intellij.lang.javascript.patterns.JSElementPattern
import com.intellij.lang.javascript.patterns.JSPatterns
import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.patterns.ElementPattern

/**
 * Matches call expressions, object literals, assignments, and anything that is neither a property
 * nor an expression. It serves as the stop bound for inside(), so an ancestor search ends at the
 * first such element.
 */
internal val limitPattern: ElementPattern<JSElement> = JSPatterns.or(
  /** unsafe case: myFunction(...) uses [com.intellij.lang.javascript.psi.JSCallExpression] **/
  JSPatterns.jsCallExpression(),
  /** low confidence case: { url: "...", ... } **/
  JSElementPattern.Capture(JSObjectLiteralExpression::class.java),
  /** unspecific case to avoid registration of references for object properties,
   *  but leaving the door open for variables and other cases that may represent URL **/
  JSElementPattern.Capture(JSAssignmentExpression::class.java),
  JSPatterns.not(JSPatterns.or(JSPatterns.jsProperty(), JSPatterns.jsExpression()))
)

/**
 * Converts each DSL piece into an exact path segment.
 */
val jsPksParser: UrlPksParser = UrlPksParser(
  dslConverter = { UrlPath.PathSegment.Exact(it) }
)
