// Stand-in for the host platform's UI DSL TopGap: the gap before a row.
package com.intellij.ui.dsl.builder

enum class TopGap {
  NONE, SMALL, MEDIUM
}
