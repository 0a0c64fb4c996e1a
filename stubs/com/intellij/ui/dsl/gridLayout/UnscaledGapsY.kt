// Stand-in for the host platform's UnscaledGapsY: the gaps above and below a UI DSL row, before scaling.
package com.intellij.ui.dsl.gridLayout

data class UnscaledGapsY(val top: Int = 0, val bottom: Int = 0)
