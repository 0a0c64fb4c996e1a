// Stand-in for the host platform's UI DSL VerticalComponentGap: whether a component keeps its gap above and below.
package com.intellij.ui.dsl.builder

data class VerticalComponentGap(val top: Boolean? = null, val bottom: Boolean? = null)
