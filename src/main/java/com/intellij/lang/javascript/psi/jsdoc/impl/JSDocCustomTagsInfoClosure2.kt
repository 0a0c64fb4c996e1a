/*
 * Expands one handler into a list of its tag definitions, each paired with that same handler.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.psi.jsdoc.JSDocCustomTagsHandler
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition

internal object JSDocCustomTagsInfoClosure2 : (JSDocCustomTagsHandler) -> List<Pair<JSDocTagDefinition, JSDocCustomTagsHandler>> {
  /**
   * The result keeps the order of customTagsDefinitions, and a handler with no definitions gives
   * an empty list.
   */
  override fun invoke(handler: JSDocCustomTagsHandler): List<Pair<JSDocTagDefinition, JSDocCustomTagsHandler>> =
    handler.customTagsDefinitions.map { def -> def to handler }
}
