// Stand-in for the host platform's UI DSL AlignX: horizontal placement of a component in its cell.
package com.intellij.ui.dsl.builder

sealed interface AlignX : Align {
  object LEFT : AlignX
  object CENTER : AlignX
  object RIGHT : AlignX
  object FILL : AlignX
}
