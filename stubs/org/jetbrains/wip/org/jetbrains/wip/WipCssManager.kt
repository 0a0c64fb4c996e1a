// Stand-in for the DevTools protocol client's WipCssManager: the CSS domain of a page (style sheets and rule usage).
package org.jetbrains.wip.org.jetbrains.wip

interface WipCssManager {
  fun enable()

  /** The page's style sheets by their protocol id. */
  val idToStyleSheet: Map<String, org.jetbrains.wip.WipStyleSheet>
}
