// Stand-in for the host platform's UI DSL AlignX: horizontal placement of a component in its cell.
package com.intellij.ui.dsl.builder

sealed interface AlignX : Align {
  /** A placement in both directions; the stand-in keeps the horizontal one unless both fill. */
  operator fun plus(alignY: AlignY): Align = if (this == FILL && alignY == AlignY.FILL) Align.FILL else this

  object LEFT : AlignX
  object CENTER : AlignX
  object RIGHT : AlignX
  object FILL : AlignX
}
