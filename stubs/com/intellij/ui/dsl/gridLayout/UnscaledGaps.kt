// Stand-in for the host platform's UnscaledGaps: the gaps around a UI DSL cell, row or panel, before scaling.
package com.intellij.ui.dsl.gridLayout

data class UnscaledGaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0) {
  constructor(all: Int) : this(all, all, all, all)

  companion object {
    @JvmField
    val EMPTY: UnscaledGaps = UnscaledGaps(0)
  }
}
