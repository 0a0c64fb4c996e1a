/*
 * Lets the settings search find the configurable with id settings.nodejs by registering each word
 * in HIT_QUERIES as a search hit.
 */
package com.intellij.javascript.nodejs.settings

import com.intellij.ide.ui.search.SearchableOptionContributor
import com.intellij.ide.ui.search.SearchableOptionProcessor

class NodeSearchableOptionContributor : SearchableOptionContributor() {

  companion object {
    private val HIT_QUERIES = arrayOf(
      "nodejs",
      "npm",
      "yarn",
      "pnpm",
    )
  }

  override fun processOptions(processor: SearchableOptionProcessor) {
    for (query in HIT_QUERIES) {
      // Each word is passed as both the indexed text and the hit text, with no path or display
      // name.
      processor.addOptions(query,
                           null,
                           query,
                           "settings.nodejs",
                           null,
                           false)
    }
  }
}
