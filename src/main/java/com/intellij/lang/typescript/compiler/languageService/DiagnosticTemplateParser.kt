package com.intellij.lang.typescript.compiler.languageService

import java.util.regex.Pattern

/**
 * Parses diagnostic template and cuts out code parts, i.e. variable names, literals, inline expressions
 */
internal object DiagnosticTemplateParser {

  private val myPlainTextBetweenCodeToMergeWithCodePattern: Pattern = Pattern.compile("[-=. ]")

  // Heuristics to detect code parts within the template
  internal val quotes = hashSetOf('\'', '"', '\u201C', '\u201D', '\u201E', '`')

  private val myCodePartInTemplatePattern: Pattern = run {
    val quotes = quotes.joinToString("")
    // Lookarounds keep the quotes outside the match, so they stay in the surrounding plain text.
    val qL = "(?<=[$quotes])" // left quote
    val qR = "(?=[$quotes])"  // right quote
    Pattern.compile(
      // quoted import or export statement
      "$qL(im|ex)ports?[ \\w{}()*=.]+(['\"]\\w+['\"])?$qR|" +
      // quoted npm install command
      "${qL}npm i[- /@{}\\w]+$qR|" +
      // quoted module declaration
      "${qL}declare module ['\"]\\{\\d}['\"];?$qR|" +
      // placeholder with an optional prefix
      "(@|JSX\\.|this\\.|typeof |extends |Promise<)?\\{\\d}>?(\\(\\))?|" +
      // quoted identifier, member access or at-rule
      "$qL@?(--)?\\[?[\\w.]+]?(\\(\\))?$qR"
    )
  }

  fun parse(template: String): Sequence<TemplateFragment> {
    // transformation: 1. split part to PlainText/Code parts, 2. merge them, 3. merge Code parts
    return mergeCodeFragments(mergeTrivialText(splitToFragments(template).toList()))
  }

  private fun splitToFragments(template: String): Sequence<TemplateFragment> = sequence {
    var pos = 0
    val matcher = myCodePartInTemplatePattern.matcher(template)

    // At most ten code parts are cut out; after the tenth match the remainder, even if it holds
    // more placeholders, becomes one trailing plain text part.
    for (i in 0..9) {
      if (!matcher.find(pos)) break

      // Only non-empty text before a match is emitted; the code text itself is dropped, since Code
      // carries no content.
      if (matcher.start() > pos) {
        yield(TemplateFragment.PlainText(template.substring(pos, matcher.start())))
      }

      yield(TemplateFragment.Code)
      pos = matcher.end()
    }

    // add rest of the string part
    yield(TemplateFragment.PlainText(template.substring(pos)))
  }

  private fun mergeTrivialText(fragments: List<TemplateFragment>) = sequence {
    for ((i, part) in fragments.withIndex()) {
      when (part) {
        is TemplateFragment.PlainText -> {
          // Empty text parts are dropped here, which lets the next stage join Code parts they
          // separated.
          if (part.text.isEmpty()) continue

          // clean up some trivial plain text parts and merge them into adjustment code parts
          if (i > 0 && fragments[i - 1] is TemplateFragment.Code &&
              i < fragments.lastIndex && fragments[i + 1] is TemplateFragment.Code &&
              myPlainTextBetweenCodeToMergeWithCodePattern.matcher(part.text).matches()) {
            yield(TemplateFragment.Code)
          }
          else {
            yield(part)
          }
        }

        is TemplateFragment.Code -> yield(part)
      }
    }
  }

  private fun mergeCodeFragments(fragments: Sequence<TemplateFragment>) = sequence {
    // merge adjustment code parts into one
    var stashedCodePart = false
    for (part in fragments) {
      when (part) {
        is TemplateFragment.PlainText -> {
          // Consecutive Code parts collapse into one, emitted just before the next text or at the
          // end.
          if (stashedCodePart) yield(TemplateFragment.Code)
          stashedCodePart = false

          yield(part)
        }

        is TemplateFragment.Code -> stashedCodePart = true
      }
    }

    if (stashedCodePart) {
      yield(TemplateFragment.Code)
    }
  }
}
