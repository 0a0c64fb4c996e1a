// Stand-in for the web-testing plug-in's PageObjectGenerator: names page elements for a page object.
package com.intellij.aqua.frameworks.core.pageobject

import com.intellij.aqua.wi.browser.interop.PageElementWithSelectors
import com.intellij.lang.Language

class PageObjectGenerator {
  /**
   * A camel-case name from the element's id, else its text, else its tag, numbered when already used.
   */
  fun generateElementName(language: Language, element: PageElementWithSelectors, usedNames: Set<String>): String {
    val dom = element.element
    val source = dom.attributes["id"]?.takeIf { it.isNotBlank() } ?: dom.text.takeIf { it.isNotBlank() } ?: dom.tagName
    val words = source.split(Regex("[^A-Za-z0-9]+")).filter { it.isNotEmpty() }
    val base = words.mapIndexed { i, word -> if (i == 0) word.lowercase() else word.lowercase().replaceFirstChar { it.uppercase() } }
      .joinToString("").ifEmpty { dom.tagName }
    var name = base
    var number = 2
    while (name in usedNames) name = base + number++
    return name
  }
}
