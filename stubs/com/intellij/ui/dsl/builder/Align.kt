// Stand-in for the host platform's UI DSL Align: how a cell's component is placed in its cell.
package com.intellij.ui.dsl.builder

sealed interface Align {
  companion object {
    /** Fills the cell in both directions. */
    val FILL: Align = AlignBoth

    /** Centres the component in both directions. */
    val CENTER: Align = AlignCenter
  }
}

private object AlignBoth : Align

private object AlignCenter : Align
