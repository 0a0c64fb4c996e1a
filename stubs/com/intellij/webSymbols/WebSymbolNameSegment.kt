// Stand-in for the web-symbols plug-in's WebSymbolNameSegment: a part of a matched name and the problem found matching it.
package com.intellij.webSymbols

class WebSymbolNameSegment(val start: Int, val end: Int, val problem: MatchProblem? = null) {
  enum class MatchProblem {
    MISSING_REQUIRED_PART,
    UNKNOWN_SYMBOL,
    DUPLICATE,
  }
}
