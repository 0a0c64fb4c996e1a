/*
 * Turns the name template of a Jest each-style test into a JSTestNamePattern made of Literal
 * ranges and AnyText wildcard ranges. parseEachPattern looks at the call's method expression to
 * decide whether placeholders are printf-style positional tokens or $-prefixed named ones. When
 * that can't be told, it applies both, named first. Each converter splits the string into
 * alternating Literal and AnyText ranges and builds the result through normalizeAndCreate.
 */
package com.intellij.javascript.testFramework.jasmine

import com.intellij.javascript.testFramework.util.JSTestNamePattern
import com.intellij.javascript.testFramework.util.JSTestNamePattern.AnyText
import com.intellij.javascript.testFramework.util.JSTestNamePattern.Literal
import com.intellij.javascript.testFramework.util.JSTestNamePattern.Range
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression
import java.util.regex.Pattern

object JestTestNamePatternUtil {

  @Suppress("HardCodedStringLiteral")
  private val JEST_NAME_PARAMETERS: List<String> = listOf("%p", "%s", "%d", "%i", "%f", "%j", "%o", "%#", "%%")

  /**
   * Matches $#, ${a.b} and $a.b forms, where names use only word characters and dots.
   */
  private val TEMPLATE_PARAM_PATTERN = Pattern.compile("\\$(?:#|\\{[\\w.]+}|[\\w.]+)")

  private enum class InjectionType {
    POSITIONAL_PARAMS,
    NAMED_PARAMS,
    UNSURE
  }

  fun parseEachPattern(
    enclosingCallExpression: JSCallExpression,
    value: String,
  ): JSTestNamePattern {
    return when (determineInjectionType(enclosingCallExpression.methodExpression)) {
      InjectionType.POSITIONAL_PARAMS -> toPatternWithPositionalParams(value)
      InjectionType.NAMED_PARAMS -> toPatternWithNamedParams(value)
      // The positional pass re-splits only Literal ranges, so AnyText ranges found by the named
      // pass are kept.
      InjectionType.UNSURE -> toPatternWithPositionalParams(toPatternWithNamedParams(value))
    }
  }

  /**
   * An empty array literal satisfies the first allMatch, so it yields NAMED_PARAMS; mixed elements
   * or a non-array first argument give UNSURE.
   */
  private fun determineInjectionType(methodExpression: JSExpression?): InjectionType {
    if (methodExpression is ES6TaggedTemplateExpression) {
      return InjectionType.NAMED_PARAMS
    }

    if (methodExpression is JSCallExpression) {
      val arguments = methodExpression.arguments
      (arguments.firstOrNull() as? JSArrayLiteralExpression)?.let { firstArg ->
        if (firstArg.expressionStream.allMatch { it is JSObjectLiteralExpression }) {
          return InjectionType.NAMED_PARAMS
        }
        if (firstArg.expressionStream.allMatch { it is JSArrayLiteralExpression }) {
          return InjectionType.POSITIONAL_PARAMS
        }
      }
    }

    return InjectionType.UNSURE
  }

  /**
   * Ranges that are not Literal, such as AnyText, are passed through unchanged.
   */
  private fun toPatternWithPositionalParams(pattern: JSTestNamePattern): JSTestNamePattern {
    return JSTestNamePattern.normalizeAndCreate(
      pattern.getRanges().flatMap { range ->
        if (range is Literal) {
          toPatternWithPositionalParams(range.literal).ranges
        } else {
          listOf(range)
        }
      }
    )
  }

  fun toPatternWithPositionalParams(name: String): JSTestNamePattern {
    val ranges = mutableListOf<Range>()

    var ind = 0
    while (ind < name.length) {
      // The placeholder found at the smallest index from ind wins; for "add %d + %s", %d at 4 is
      // taken first, then %s at 9.
      val nextParam =
        JEST_NAME_PARAMETERS.asSequence()
          .mapNotNull { param -> name.indexOf(param, ind).let { if (it != -1) param to it else null } }
          .minByOrNull { it.second }
      if (nextParam == null) {
        ranges.add(Literal(name.substring(ind)))
        break
      }

      ranges.add(Literal(name.substring(ind, nextParam.second)))
      ranges.add(AnyText(nextParam.first))
      // Scanning resumes after the whole token, so "%%" is consumed once and its second % is not
      // read again.
      ind = nextParam.second + nextParam.first.length
    }

    return JSTestNamePattern.normalizeAndCreate(ranges)
  }

  fun toPatternWithNamedParams(name: String): JSTestNamePattern {
    val ranges = mutableListOf<Range>()

    var ind = 0
    val matcher = TEMPLATE_PARAM_PATTERN.matcher(name)
    // For "adds ${a} to $b" this gives Literal "adds ", AnyText "${a}", Literal " to ", AnyText
    // "$b" and finally Literal "".
    while (matcher.find()) {
      val start = matcher.start()
      ranges.add(Literal(name.substring(ind, start)))
      ranges.add(AnyText(matcher.group()))
      ind = matcher.end()
    }
    // This is the text after the last match, or the whole name when nothing matched.
    ranges.add(Literal(name.substring(ind)))

    return JSTestNamePattern.normalizeAndCreate(ranges)
  }
}
