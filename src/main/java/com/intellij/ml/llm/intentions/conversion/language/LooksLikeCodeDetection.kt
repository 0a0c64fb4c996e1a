package com.intellij.ml.llm.intentions.conversion.language

import kotlin.text.Regex

fun CharSequence.looksLikeCode(): Boolean {
  // Regex that looks for common code elements like assignments to strings.
  val id = "[a-zA-Z_$][a-zA-Z0-9_$]*"
  val assignment = "= ['\"]"
  val idChain = id + """\.""" + id + """\.""" + id
  val pyFString = """\bf\""""
  val call = id + """\(.*\)"""
  val commonCharEscape = "\\\\[ntbru]"
  val keyColonValue = "\n *[a-zA-Z0-9_$'\"-]+: *[a-zA-Z0-9_$'\"-]+"
  val codeLikePattern = Regex(assignment + "|" + idChain + "|" + pyFString + "|" + call + "|" + commonCharEscape + "|" + keyColonValue)
  // A single match of any alternative is enough to call the text code.
  if (codeLikePattern.find(this) != null) {
    return true
  }
  // Another option to consider is whether the number of tokens is lower than the number of syntactic elements like ';',':','(',')'
  // This should not happen in English text but will occur in code
  if (any { it.code > 127 }) {
    // Contains non-ASCII chars
    return false
  }
  // Letter or digit runs count as tokens, listed symbols as code; "x-=y;" gives 2 tokens and 3
  // symbols.
  var tokens = 0
  var code = 0
  var insideToken = false
  for (i in indices) {
    val ch = this[i]
    if (ch.isLetterOrDigit()) {
      if (!insideToken) {
        insideToken = true
        ++tokens
      }
    }
    else {
      insideToken = false
      if (ch in "(){}[]<>=+-*/%|&!;,.:\\@$#^") {
        ++code
      }
    }
  }
  // Empty or symbol-free text yields false, and a tie counts as prose.
  return code > 0 && tokens < code
}
