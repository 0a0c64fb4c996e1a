/*
 * Collects what NodeSearchableOptionContributor passes to a recording processor. It expects
 * nodejs, npm, yarn and pnpm in that order, each tied to the settings.nodejs configurable.
 */
package com.intellij.javascript.nodejs.settings

import com.intellij.ide.ui.search.SearchableOptionContributor
import com.intellij.ide.ui.search.SearchableOptionProcessor
import com.intellij.openapi.extensions.ExtensionPointName
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class NodeSearchableOptionContributorTest {
  @Test
  fun `searching for node, npm, yarn or pnpm leads to the Node settings page`() {
    val found = ArrayList<Pair<String, String>>()
    val processor = object : SearchableOptionProcessor() {
      // Only the text and configurable id are kept; the path, hit and display name are ignored.
      override fun addOptions(text: String, path: String?, hit: String?, configurableId: String, configurableDisplayName: String?, applyStemming: Boolean) {
        found.add(text to configurableId)
      }
    }
    val contributors = ExtensionPointName<SearchableOptionContributor>("com.intellij.search.optionContributor").extensionList
    contributors.filterIsInstance<NodeSearchableOptionContributor>().single().processOptions(processor)
    assertEquals(listOf("nodejs", "npm", "yarn", "pnpm").map { it to "settings.nodejs" }, found)
  }
}
