// Stand-in for the host platform's UI DSL AlignY: vertical placement of a component in its cell.
package com.intellij.ui.dsl.builder

sealed interface AlignY : Align {
  object TOP : AlignY
  object CENTER : AlignY
  object BOTTOM : AlignY
  object FILL : AlignY
}
