/*
 * Turns a JavaScript expression into a PartiallyKnownString: a list of entries that are either
 * known text or unknown placeholders, each tied to a source range. String literals, template
 * strings and binary-expression chains are handled; other expressions yield null. The public entry
 * starts a recursion at depth 0. A reference inside a chain or template is followed to its local
 * initializer through findQualifierInitializer, which adds one level, and past MAX_DEPTH levels
 * the reference stays unknown. A referenced value is only inlined when its whole initializer is
 * known.
 */
package com.intellij.javascript.microservices

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSBinaryExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSPsiReferenceElement
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.psi.ElementManipulators
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.util.StringEntry
import com.intellij.util.SmartList
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

/**
 * Caps how far chains of references to initializers are followed, so a variable whose initializer
 * refers back to itself cannot recurse forever.
 */
private const val MAX_DEPTH = 5

fun JSExpression.toPartiallyKnownString(): PartiallyKnownString? {
  return toPartiallyKnownString(this, 0)
}

private fun toPartiallyKnownString(jsExpression: JSExpression, depth: Int): PartiallyKnownString? {
  // Reaching the cap yields null, so a caller resolving a reference gets a null valueIfKnown and
  // records that reference as Unknown.
  if (depth >= MAX_DEPTH) return null
  if (jsExpression is JSStringTemplateExpression) {
    return toPartiallyKnownString(jsExpression, depth + 1)
  }
  else if (jsExpression is JSLiteralExpression) {
    val stringValue = jsExpression.stringValue ?: return null
    return PartiallyKnownString(stringValue, jsExpression, ElementManipulators.getValueTextRange(jsExpression))
  }
  else if (jsExpression is JSBinaryExpression) {
    val segments = jsExpression
      .flattenJsBinaryExpression()
      .mapTo(SmartList()) { innerExpression ->
        when (innerExpression) {
          is JSLiteralExpression -> {
            // A literal with no string value falls back to its raw value text, so it still counts
            // as a Known entry.
            val s = innerExpression.stringValue
                    ?: ElementManipulators.getValueText(innerExpression)
            StringEntry.Known(s, innerExpression, ElementManipulators.getValueTextRange(innerExpression))
          }
          is JSReferenceExpression -> {
            // A partially known initializer gives a null valueIfKnown, so the whole reference
            // becomes Unknown rather than being split into pieces.
            val knownValue = findQualifierInitializer(innerExpression)
              ?.let { toPartiallyKnownString(it, depth + 1) }
              ?.valueIfKnown
            if (knownValue != null) {
              StringEntry.Known(knownValue, innerExpression, ElementManipulators.getValueTextRange(innerExpression))
            }
            else {
              StringEntry.Unknown(innerExpression, ElementManipulators.getValueTextRange(innerExpression))
            }
          }
          else -> StringEntry.Unknown(innerExpression, ElementManipulators.getValueTextRange(innerExpression))
        }
      }
    return PartiallyKnownString(segments)
  }
  return null
}

private fun toPartiallyKnownString(jsStringTemplateExpression: JSStringTemplateExpression, depth: Int): PartiallyKnownString {
  // Entry ranges are stored relative to the template's start because the template element is their
  // anchor.
  val parentStart = jsStringTemplateExpression.textRange.startOffset
  val children = jsStringTemplateExpression.node.getChildren(null)
  val fragments: MutableList<StringEntry> = ArrayList(children.size)
  val text = jsStringTemplateExpression.text
  val escaper = jsStringTemplateExpression.createLiteralTextEscaper()
  for (child in children) {
    val elementType = child.elementType
    // range of the child relative to the template expression
    val r = child.textRange.shiftLeft(parentStart)
    if (elementType === JSTokenTypes.STRING_TEMPLATE_PART) {
      val builder = StringBuilder()
      // If decoding the escapes fails, the raw source text of the part is used instead.
      val decoded = if (escaper.decode(r, builder)) builder.toString() else null
      fragments.add(StringEntry.Known(decoded ?: r.substring(text), jsStringTemplateExpression, r))
    }
    else if (JSElementTypes.EXPRESSIONS.contains(elementType)) {
      val knownQualifierFrag = (child.psi as? JSReferenceExpression)
        ?.let { findQualifierInitializer(it) }
        ?.let { toPartiallyKnownString(it, depth + 1) }
        ?.valueIfKnown
      if (knownQualifierFrag != null) {
        // A resolved interpolation has no element of its own, but its range still points into the
        // template.
        fragments.add(StringEntry.Known(knownQualifierFrag, null, r))
      }
      else {
        fragments.add(StringEntry.Unknown(jsStringTemplateExpression, r))
      }
    }
  }
  return PartiallyKnownString(fragments)
}

/**
 * Only left operands are descended into, which matches left-associative chains: ((a + b) + c)
 * yields a, b, c.
 */
private fun JSBinaryExpression.flattenJsBinaryExpression(): Sequence<JSExpression> = sequence {
  lOperand?.let { lOperand ->
    if (lOperand is JSBinaryExpression) {
      yieldAll(lOperand.flattenJsBinaryExpression())
    }
    else yield(lOperand)
  }
  rOperand?.let { yield(it) }
}

@JvmName("findQualifierInitializerOf")
fun JSReferenceExpression.findQualifierInitializer(): JSExpression? = findQualifierInitializer(this)

fun findQualifierInitializer(referenceExpression: JSReferenceExpression): JSExpression? {
  // For a qualified reference such as a.b, the qualifier's name a is resolved, so the initializer
  // of a is returned; an unqualified reference uses its own name.
  val referenceName = (referenceExpression.qualifier as? JSPsiReferenceElement ?: referenceExpression).referenceName ?: return null
  // Imports are followed for one resolve step, and only to a variable declaration.
  return when (val localResolveResult = JSStubBasedPsiTreeUtil.resolveLocally(referenceName, referenceExpression)) {
    is JSVariable -> localResolveResult.initializer
    is ES6ImportSpecifier -> (localResolveResult.resolve() as? JSVariable)?.initializer
    is ES6ImportSpecifierAlias -> (localResolveResult.findSpecifierElement()?.resolve() as? JSVariable)?.initializer
    else -> null
  }
}
