// Stand-in for the host platform's UI DSL BottomGap: the gap after a row.
package com.intellij.ui.dsl.builder

enum class BottomGap {
  NONE, SMALL, MEDIUM
}
