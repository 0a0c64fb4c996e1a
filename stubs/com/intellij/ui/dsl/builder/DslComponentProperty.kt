// Stand-in for the host platform's UI DSL component properties: client-property keys that tune how a cell's component is laid out.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.util.Key

object DslComponentProperty {
  /** The [VerticalComponentGap] to keep above and below the component. */
  @JvmField
  val VERTICAL_COMPONENT_GAP: Key<VerticalComponentGap> = Key.create("dsl.verticalComponentGap")

  /** The gaps between the component's bounds and what it draws. */
  @JvmField
  val VISUAL_PADDINGS: Key<com.intellij.ui.dsl.gridLayout.UnscaledGaps> = Key.create("dsl.visualPaddings")
}
